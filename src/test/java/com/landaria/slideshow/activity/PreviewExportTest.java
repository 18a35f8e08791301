/*
 * Runs the full export under Robolectric with the real ffmpeg and ffprobe of the host. The editor
 * renders its preview, Save at 720p opens ProgressActivity, and its two services render frames and
 * encode the MP4. start() runs each service by taking the next started service intent and calling
 * onHandleIntent on a worker thread. ProgressActivity queues the render before the encoder, and
 * startServices relies on that order. Successful runs are checked by probing the output file and
 * pulling stills from it; failing runs by the cancelled result code and by assertNothingMade,
 * which looks for leftovers in the app folder, the media store and the saved-video list.
 */
package com.landaria.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.landaria.slideshow.MyApplication;
import com.landaria.slideshow.fragment.VideoPlayerFragment;
import com.landaria.slideshow.model.ClipItem;
import com.landaria.slideshow.service.CreateVideoService;
import com.landaria.slideshow.service.ImageCreatorService;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.videoeditor.activity.VideoEditorActivityTest;
import com.landaria.slideshow.videomaker.videoeditor.R;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.DraftManager;
import app.core.MusicManager;
import app.core.ProjectManager;
import app.core.StickerManager;
import app.core.TimeRangeDialogFragment;

/** Save in the editor -> 720p -> ProgressActivity renders and encodes with ffmpeg -> the made video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewExportTest {
    private MyApplication app;

    @Before
    public void setUp() throws Exception {
        app = MyApplication.getInstance();
        // Serves the "media" authority with the provider from VideoEditorActivityTest, so the
        // export's media store insert and the row count in assertNothingMade go to it.
        Robolectric.setupContentProvider(VideoEditorActivityTest.MediaProvider.class, "media");
        MyApplication.videoWidth = 64; // the editor's preview renders small; 720p then sets the export size
        MyApplication.videoHeight = 36;
        MyApplication.isCancelled = false;
        ImageCreatorService.finished = false;
        app.reset();
        MusicManager.getInstance().clear();
        StickerManager.getInstance().clear();
        File music = new File(MediaUtils.getDownloadsFolder(app), "Default music1.mp3");
        // Real ffmpeg writes a 2 s, 440 Hz sine as the default music, so the encoder has an audio
        // file; the MediaPlayer shadow is given the same 2000 ms length for the preview.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=2", "-y", music.getPath());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Three flat-coloured 64x36 PNGs, red first, become the project; the red one is what the
        // first export test expects in the middle of the first frame.
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        List<ClipItem> clips = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            Bitmap b = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
            b.eraseColor(colors[i]);
            File f = new File(app.getCacheDir(), "clip" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            clips.add(new ClipItem(i, f.getPath()));
        }
        ProjectManager.getInstance().setClips(clips);
    }

    private static String run(String... command) throws Exception {
        // Merges stderr into stdout and reads it to the end before waitFor(), so a full pipe can't
        // stall the process. The exit code isn't checked; only the trimmed text is returned.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        p.waitFor();
        return out;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the next started service of that type on a worker thread, as its IntentService would. */
    private Thread start(Class<? extends IntentService> type) throws Exception {
        // Takes the next started service, not the last, and fails if it isn't of the asked type.
        // The thread is returned unjoined, so the caller chooses what to wait for.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        IntentService service = Robolectric.buildIntentService(type, intent).create().get();
        Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        Thread worker = new Thread(() -> {
            try {
                handle.invoke(service, intent);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        worker.start();
        return worker;
    }

    /** Opens the editor and lets the preview render. */
    private PreviewActivity openEditor() throws Exception {
        // With no intent the editor opens on the project from setUp. The preview render gets up to
        // 60 s, then 300 ms of looper time lets its results show.
        PreviewActivity editor = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        idle();
        start(ImageCreatorService.class).join(60000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return editor;
    }

    /** Opens the editor, clicks a row of a panel list, then Save -> 720p: the started ProgressActivity. */
    private ProgressActivity export(int listId, int row) throws Exception {
        PreviewActivity editor = openEditor();
        RecyclerView list = editor.findViewById(listId);
        // Scrolling first and then laying out at 1000x300 gets the wanted row bound, even one far
        // down such as row 18, so it can be clicked.
        list.scrollToPosition(row);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 300);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        return saveAt720(editor);
    }

    private ProgressActivity saveAt720(PreviewActivity editor) {
        // Choosing 720p switches the static video size from the preview's 64x36 to 1280x720 before
        // the export starts.
        editor.findViewById(R.id.tv_save).performClick();
        idle();
        editor.findViewById(R.id.btn_720).performClick();
        idle();
        assertEquals(1280, MyApplication.videoWidth);
        assertEquals(720, MyApplication.videoHeight);
        // ProgressActivity is built from the intent the editor started for a result, so it gets
        // the same extras.
        Intent progress = shadowOf(editor).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ProgressActivity.class, progress).setup().get();
    }

    private Bitmap still(String path, String seconds) throws Exception {
        File still = new File(app.getCacheDir(), "still.png");
        // Seeks to the given time and writes a single frame. -y overwrites still.png, so each call
        // replaces the previous still.
        run("ffmpeg", "-v", "error", "-ss", seconds, "-i", path, "-frames:v", "1", "-y", still.getPath());
        return BitmapFactory.decodeFile(still.getPath());
    }

    /** Starts ProgressActivity's render and encode; returns the encoder's thread once the render ended. */
    private Thread startServices() throws Exception {
        // Both service threads start together. Only the render is waited for; the encoder's thread
        // is handed back for the caller to join or to race against Cancel.
        Thread render = start(ImageCreatorService.class), encode = start(CreateVideoService.class);
        render.join(120000);
        return encode;
    }

    /** Runs the export to its end: it is refused and leaves nothing. */
    private void assertExportFailed(ProgressActivity progress) throws Exception {
        startServices().join(120000);
        idle();
        // A refused export ends with RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(progress).getResultCode());
        assertNothingMade(progress);
    }

    private void assertNothingMade(ProgressActivity progress) {
        assertTrue(progress.isFinishing());
        // VideoTemp.mp4 is the encoder's working file in the app folder. It, any media store row
        // and any saved-video entry must all be absent.
        assertFalse(new File(MediaUtils.getAppDirectory(app), "VideoTemp.mp4").exists());
        assertEquals(0, app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
        assertTrue(DraftManager.getInstance(app).getAllVideos().isEmpty());
    }

    @Test
    public void exportMakesAnMp4WithFrameAndMusicAndShowsIt() throws Exception {
        // Picks frame row 1, then runs the whole export to its end.
        ProgressActivity progress = export(R.id.rvFrame, 1);
        startServices().join(120000);
        idle();

        assertEquals(Activity.RESULT_OK, shadowOf(progress).getResultCode());
        String path = shadowOf(progress).getResultIntent().getStringExtra("File_path");
        assertTrue(progress.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof VideoPlayerFragment);
        // ffprobe's csv prints the streams, then the format duration: one 1280x720 video stream,
        // one audio stream and 6 s in all.
        assertEquals("video,1280,720\naudio\n6.000000", run("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_type,width,height:format=duration", "-of", "csv=p=0", path));
        // The made video is also the first entry of the saved-video list.
        assertEquals(path, DraftManager.getInstance(app).getAllVideos().get(0).path);
        // Frame 1 (a white border) covers the corners of the video; the photo shows in the middle.
        Bitmap first = still(path, "0");
        // (1279,719) is the bottom-right pixel of the 1280x720 frame, and (640,360) is its centre,
        // where the red first photo shows.
        assertTrue(Color.blue(first.getPixel(1279, 719)) > 200);
        assertTrue(Color.red(first.getPixel(640, 360)) > 200 && Color.blue(first.getPixel(640, 360)) < 60);
    }

    /**
     * A yellow sticker dragged to 25% across and 27% down the 16:9 preview, shown from 1.5 s to 3.7 s:
     * in the MP4 it sits at 25% / 27% of the picture, at 1.7 s and 3.5 s but not at 1.2 s and 3.9 s.
     */
    @Test
    public void stickerLandsInTheVideoWhereAndWhenThePreviewShowsIt() throws Exception {
        PreviewActivity editor = openEditor();
        StickerView view = editor.findViewById(R.id.sticker_view);
        editor.openStickerPicker(); // the Sticker tab's add: the picker; its 4th category, 3rd sticker
        idle();
        View picker = editor.getSupportFragmentManager().findFragmentById(R.id.view).getView();
        PreviewStickersTest.row(picker, R.id.sticker_rview, 3).performClick();
        PreviewStickersTest.row(picker, R.id.recycle_sticker_child, 2).findViewById(R.id.img_icon).performClick();
        idle();
        Sticker sticker = view.getSticker(0);
        // Maps the sticker's centre through its matrix to find the point in the view to press.
        float[] from = {sticker.getWidth() / 2f, sticker.getHeight() / 2f};
        sticker.getMatrix().mapPoints(from);
        assertEquals(view.getWidth() * 9 / 16f, view.getHeight(), 1); // the video's shape, also with the panels hidden
        float toX = view.getWidth() * 0.25f, toY = view.getHeight() * 0.27f;
        long now = SystemClock.uptimeMillis();
        // A press at the centre, one move to 25%/27% and a release make the drag; afterwards the
        // same object is still sticker 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from[0], from[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
        assertSame(sticker, view.getSticker(0));
        // After the drag the time range panel fills R.id.view, and 1500 to 3700 ms is applied
        // there.
        TimeRangeDialogFragment range = (TimeRangeDialogFragment) editor.getSupportFragmentManager().findFragmentById(R.id.view);
        range.setRange(1500, 3700);
        range.getView().findViewById(R.id.btn_range_apply).performClick();
        idle();
        ProgressActivity progress = saveAt720(editor);
        startServices().join(120000);
        idle();

        String path = shadowOf(progress).getResultIntent().getStringExtra("File_path");
        // 1.7 and 3.5 lie inside 1.5 to 3.7 s, while 1.2 and 3.9 lie outside, so only the first
        // two may show yellow.
        for (String seconds : new String[]{"1.2", "1.7", "3.5", "3.9"}) {
            Bitmap still = still(path, seconds);
            boolean shown = seconds.equals("1.7") || seconds.equals("3.5");
            // The sticker, a disc of about 120 px radius in the video, is centred at 320,194.
            for (int dy : new int[]{-130, -110, 0, 110, 130}) {
                int pixel = still.getPixel(320, 194 + dy);
                // Yellow means strong red plus green with little blue; pure yellow gives 510 and
                // 0.
                boolean yellow = Color.red(pixel) + Color.green(pixel) > 400 && Color.blue(pixel) < 120;
                assertEquals(seconds + " " + dy, shown && Math.abs(dy) <= 110, yellow);
            }
        }
    }

    /** 10 s a photo keeps ffmpeg busy; Cancel once it writes: it is stopped before its end and nothing is left. */
    @Test
    public void cancelStopsFfmpegAndLeavesNoFile() throws Exception {
        // Duration row 18 sets the long per-photo time, so the encode lasts long enough to cancel.
        ProgressActivity progress = export(R.id.rv_time, 18);
        Thread encode = startServices();
        File temp = new File(MediaUtils.getAppDirectory(app), "VideoTemp.mp4");
        while (!temp.exists() && encode.isAlive()) Thread.sleep(10);
        progress.findViewById(R.id.btn_cancel).performClick();
        idle();
        encode.join(60000);
        idle();
        // The library keeps the output of the last ffmpeg run. A completed run prints its muxing
        // overhead in its summary, and a terminated one reports signal 15.
        String out = Config.getLastCommandOutput();
        // One video and one audio stream mapped (no overlay), and ffmpeg stopped before its end.
        assertTrue(out.contains("-> #0:1") && !out.contains("-> #0:2"));
        assertTrue(out.contains("received signal 15") || !out.contains("muxing overhead"));
        assertNothingMade(progress);
    }

    /** A folder in place of the frame list makes ffmpeg fail: reported, nothing left, and a later ffmpeg run (a music trim, say) no longer reaches the encoder. */
    @Test
    public void failingFfmpegRunIsReported() throws Exception {
        // mkdirs on video.txt/x turns video.txt itself into a folder.
        new File(MediaUtils.getAppDirectory(app), "video.txt/x").mkdirs();
        ProgressActivity progress = export(R.id.rvFrame, 0);
        assertExportFailed(progress);
        assertEquals(app.getString(R.string.create_video_faild), ShadowToast.getTextOfLatestToast());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Clears earlier notifications, so the count below measures only what the direct
        // FFmpeg.execute run posts.
        notifications.cancelAll();
        // A short ffmpeg run, 0.1 s of silence to the null output, unrelated to any export.
        FFmpeg.execute(new String[]{"-f", "lavfi", "-i", "anullsrc", "-t", "0.1", "-f", "null", "-"});
        assertEquals(0, shadowOf(notifications).size());
    }

    /** The third photo is gone when the export renders: the render fails after the first pair, and so does the export. */
    @Test
    public void failedFrameRenderFailsTheExport() throws Exception {
        ProgressActivity progress = export(R.id.rvFrame, 0);
        // The preview render has already used clip2.png, so deleting it now affects only the
        // export's render; the true result shows the file was there.
        assertTrue(new File(app.getCacheDir(), "clip2.png").delete());
        assertExportFailed(progress);
    }

    /** A media store that can't take the file (its storage full, say). */
    public static class FullMediaProvider extends VideoEditorActivityTest.MediaProvider {
        /**
         * Every open of a media store file fails, so the finished video can't be copied into its
         * row.
         */
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            throw new FileNotFoundException("No space left on device");
        }
    }

    /** The made video can't be copied into its media store row: the export fails and leaves nothing. */
    @Test
    public void failedCopyIntoTheMediaStoreIsReported() throws Exception {
        // Registered under the same "media" authority that setUp used, for the export's copy to
        // reach.
        Robolectric.setupContentProvider(FullMediaProvider.class, "media");
        ProgressActivity progress = export(R.id.rvFrame, 0);
        assertExportFailed(progress);
        assertEquals(app.getString(R.string.create_video_faild), ShadowToast.getTextOfLatestToast());
    }
}
