/*
 * Exercises VideoEditorActivity's trim, speed and merge tools on real MP4s made by the ffmpeg
 * command line. Each video is registered in MediaProvider, and ShadowMediaMetadataRetriever and
 * ShadowMediaPlayer are given its duration. open starts the screen for a ToolType and waits until
 * the video grid is laid out, and tapVideo picks a cell. startExport confirms the name dialog and
 * runs ExportService by hand from the intent the screen started, while saveAndExport also waits
 * for VideoPlayerFragment. Output lengths are measured with ffprobe and recorded rows are counted
 * through the provider, so ffmpeg and ffprobe must be on the PATH.
 */
package com.landaria.slideshow.videoeditor.activity;

import com.landaria.slideshow.MyApplication;
import com.landaria.slideshow.activity.MainActivity;

import android.app.Notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.landaria.slideshow.custom.RangeSeekBar;
import com.landaria.slideshow.fragment.VideoPlayerFragment;
import com.landaria.slideshow.model.MediaItem;
import com.landaria.slideshow.service.ExportService;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.videoeditor.ExportModel;
import com.landaria.slideshow.videomaker.videoeditor.R;
import com.landaria.slideshow.view.VideoTimelineView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.DraftManager;
import testutil.FakeMediaProvider;

/** The video tools from VideoEditorActivity, on videos made by ffmpeg behind a stand-in media provider. */
@RunWith(RobolectricTestRunner.class)
public class VideoEditorActivityTest {
    /**
     * Created in setUp for each test.
     */
    private Application app;
    private VideoEditorActivity activity;

    /** Rows the app inserts get a file where the MediaStore would put it. */
    public static class MediaProvider extends FakeMediaProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Only rows without a file path, which are the app's own inserts, get one: the public
            // folder named by relative_path plus the display name. The rows written by video()
            // always bring _data and pass through unchanged.
            if (!values.containsKey("_data")) {
                File dir = Environment.getExternalStoragePublicDirectory(values.getAsString("relative_path"));
                dir.mkdirs();
                values.put("_data", new File(dir, values.getAsString("_display_name")).getPath());
            }
            return super.insert(uri, values);
        }
    }

    private MediaProvider provider;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Kept so trimKeepsTheChosenRange can check that every cursor the provider served was
        // closed.
        provider = Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    private static String run(String... cmd) throws Exception {
        // stderr is merged into stdout, so the assertion message carries ffmpeg's errors when the
        // exit code is not 0.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String l; (l = r.readLine()) != null; ) out.append(l).append('\n');
        }
        assertEquals(out.toString(), 0, p.waitFor());
        return out.toString();
    }

    private static double seconds(File f) throws Exception {
        // ffprobe prints only the container duration in seconds, for example "2.000000".
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", f.getPath()).trim());
    }

    /** A video of the given length (keyframe every 5 frames), with or without a sine track, listed by the provider. */
    public static File video(String name, int seconds, boolean audio) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File f = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
        f.getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25"));
        if (audio) cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440"));
        // -g 5 at 25 fps puts a keyframe every 0.2 s, so cuts can land close to the asked times.
        cmd.addAll(Arrays.asList("-t", "" + seconds, "-pix_fmt", "yuv420p", "-c:v", "libx264", "-g", "5"));
        // The sine source never ends, so -shortest stops the output with the video.
        if (audio) cmd.addAll(Arrays.asList("-c:a", "aac", "-shortest"));
        cmd.add(f.getPath());
        run(cmd.toArray(new String[0]));
        long ms = seconds * 1000L;
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("bucket_display_name", "Movies");
        v.put("bucket_id", 7L);
        v.put("date_added", f.lastModified() / 1000);
        v.put("date_modified", f.lastModified() / 1000);
        v.put("duration", ms);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        // A null value marks a video without audio.
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, audio ? "yes" : null);
        // The media player shadow needs info for each data source before it can prepare; the
        // duration is given in ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(f)), new ShadowMediaPlayer.MediaInfo((int) ms, 0));
        return f;
    }

    /**
     * Up to 600 tries at 50 ms (about 30 s) to leave room for ffmpeg runs. It idles before each
     * sleep but not after the loop.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private void open(VideoEditorActivity.ToolType tool, int videos) throws InterruptedException {
        activity = Robolectric.buildActivity(VideoEditorActivity.class,
                new Intent(app, VideoEditorActivity.class).putExtra("extra_tool_type", tool)).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rvImageAlbum);
        // Waits for the adapter count and for laid-out children, because tapVideo needs view
        // holders.
        waitFor(() -> grid.getAdapter().getItemCount() == videos && grid.getChildCount() == videos);
    }

    private void tapVideo(int position) {
        RecyclerView grid = activity.findViewById(R.id.rvImageAlbum);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Rows of the media provider's videos whose column holds the value. */
    private int rows(String column, String value) {
        // Counts matching rows with a bound argument; the try block closes the cursor.
        try (Cursor c = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, column + " = ?", new String[]{value}, null)) {
            return c.getCount();
        }
    }

    /**
     * Set by startExport: the merge test reads the notification, and the cancel test sends a
     * second command to the same controller.
     */
    private Notification exportNotification;
    private ServiceController<ExportService> export;

    /** Confirms the save dialog with the name and runs the export service the screen started, if any. */
    private Intent startExport(String name) {
        // Takes the latest dialog to be the save-name dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_name_file)).setText(name);
        dialog.findViewById(R.id.btn_local_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // A refused name starts no service, and callers such as mergeRefusesOneVideoAndAnEmptyName
        // assert on this null.
        if (started == null) return null;
        // Robolectric only records a started service, so this runs it with start id 1 and captures
        // the notification it puts in the foreground.
        export = Robolectric.buildService(ExportService.class, started).create().startCommand(0, 1);
        exportNotification = shadowOf(export.get()).getLastForegroundNotification();
        return started;
    }

    /** startExport, then waits for the result screen. */
    private Intent saveAndExport(String name) throws InterruptedException {
        Intent started = startExport(name);
        if (started == null) return null;
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof VideoPlayerFragment);
        return started;
    }

    /** After "all", the picker lists the video folders in Folder's default order, by name descending. */
    @Test
    public void videoFoldersByNameDescending() throws Exception {
        ContentValues v = new ContentValues();
        // A second row for the same file under bucket 8 "Archive" makes two videos in two folders;
        // video() already listed it under "Movies" in bucket 7.
        v.put("_data", video("a.mp4", 1, false).getPath());
        v.put("bucket_display_name", "Archive");
        v.put("bucket_id", 8L);
        v.put("duration", 1000L);
        app.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
        open(VideoEditorActivity.ToolType.TRIM, 2);
        RecyclerView folders = activity.findViewById(R.id.rvFolder);
        folders.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        folders.layout(0, 0, 1080, 1920);
        // Past the all-videos entry at 0, descending name order puts Movies at 1 and Archive at 2.
        assertEquals("Archive", ((TextView) folders.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.folder_name)).getText().toString());
    }

    /** A name with "errors" in it is no ffmpeg error: the trim is kept and recorded. */
    @Test
    public void trimKeepsTheChosenRange() throws Exception {
        video("a.mp4", 5, true);
        open(VideoEditorActivity.ToolType.TRIM, 1);
        tapVideo(0);
        RangeSeekBar range = activity.findViewById(R.id.range_seekbar);
        // Keeps 1000..3000 ms of the 5 s video, so 2 s is expected within 0.3 s.
        range.setSelectedMinValue(1000);
        range.setSelectedMaxValue(3000);
        ((EditText) activity.findViewById(R.id.edt_input_name)).setText("bloopers and errors");
        activity.findViewById(R.id.iv_save).performClick();
        // The trim writes under external storage, while speed and merge write under DCIM.
        File out = new File(Environment.getExternalStorageDirectory(), "ISlideshowMaker/bloopers and errors.mp4");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof VideoPlayerFragment);
        assertEquals(2.0, seconds(out), 0.3);
        // Exactly one provider row must record the trimmed file.
        assertEquals(1, rows("_data", out.getPath()));
        // Every cursor the provider handed out must be closed.
        for (Cursor c : provider.served) assertTrue(c.isClosed());
    }

    @Test
    public void speedTwiceShortensThePart() throws Exception {
        video("silent.mp4", 5, false);
        open(VideoEditorActivity.ToolType.SPEED, 1);
        tapVideo(0);
        VideoTimelineView timeline = activity.findViewById(R.id.video_timeline);
        // Selects 0.2..0.6 of the 5 s video, which is 1 s to 3 s.
        timeline.setSelectedRange(0.2f, 0.6f);
        activity.findViewById(R.id.iv_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        saveAndExport("fast");
        File out = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ISlideshowMaker/fast.mp4");
        // The 2 s part at twice the speed takes 1 s, so 5 - 2 + 1 = 4 s.
        assertEquals(4.0, seconds(out), 0.3);
    }

    /** A scrub on the timeline seeks to the time under the finger, past the 16dp margin, where xdpi is not the density. */
    @Test
    public void speedScrubSeeksUnderTheFinger() throws Exception {
        // xdpi is set away from the density so the result shows the margin is converted using
        // density.
        app.getResources().getDisplayMetrics().xdpi = 400f;
        video("silent.mp4", 5, false);
        open(VideoEditorActivity.ToolType.SPEED, 1);
        tapVideo(0);
        VideoTimelineView timeline = activity.findViewById(R.id.video_timeline);
        // The timeline's 16dp side margin in pixels.
        float margin = 16 * app.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, timeline.getWidth() / 2f, 30, 0));
        // Moves to a quarter of the width between the margins, so a quarter of 5000 ms is 1250 ms,
        // checked within 20.
        timeline.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, margin + (timeline.getWidth() - 2 * margin) / 4, 30, 0));
        assertEquals(1250, timeline.getCurrentDuration(), 20);
    }

    /** A cancel part way leaves neither the temp file nor the pending row, and the name saves again. */
    @Test
    public void speedCancelLeavesNothingBehind() throws Exception {
        video("long.mp4", 60, false);
        open(VideoEditorActivity.ToolType.SPEED, 1);
        tapVideo(0);
        ((SeekBar) activity.findViewById(R.id.speed_bar)).setProgress(0);
        activity.findViewById(R.id.iv_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        startExport("slow");
        ProgressBar progress = activity.findViewById(R.id.progress);
        // Cancels only once the export has made progress, so a part-written file and pending row
        // exist.
        waitFor(() -> progress.getProgress() > 0);
        activity.findViewById(R.id.btn_cancel).performClick();
        // Cancel starts the service again, and that intent is delivered to the same controller as
        // start id 2.
        export.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        File temp = new File(MediaUtils.getAppDirectory(app), "slow.mp4");
        // Both the temp file in the app directory and the pending provider row must be gone.
        waitFor(() -> !temp.exists() && rows("is_pending", "1") == 0);
        activity.findViewById(R.id.iv_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving again under the same name "slow" proves nothing left behind blocks it.
        saveAndExport("slow");
        File out = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ISlideshowMaker/slow.mp4");
        assertEquals(120.0, seconds(out), 0.5);
    }

    /** The concat list keeps a name with an apostrophe whole. */
    @Test
    public void mergeJoinsTheVideos() throws Exception {
        video("a.mp4", 2, true);
        // The apostrophe must reach the concat list whole, or the join would fail.
        video("Tom's clip.mp4", 2, true);
        video("c.mp4", 2, true);
        open(VideoEditorActivity.ToolType.MERGE, 3);
        tapVideo(0);
        tapVideo(1);
        tapVideo(2);
        // The next bar appears once videos are chosen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.view_next).getVisibility());
        activity.findViewById(R.id.tv_next).performClick();
        saveAndExport("joined");
        File out = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ISlideshowMaker/joined.mp4");
        // Three 2 s videos joined give 6 s.
        assertEquals(6.0, seconds(out), 0.3);
        // a tap on the export's notification opens the app
        assertEquals(MainActivity.class.getName(),
                shadowOf(exportNotification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void mergeRefusesOneVideoAndAnEmptyName() throws Exception {
        video("a.mp4", 2, true);
        video("b.mp4", 2, true);
        open(VideoEditorActivity.ToolType.MERGE, 2);
        tapVideo(0);
        // With one video chosen, next shows a refusal dialog and starts no service.
        activity.findViewById(R.id.tv_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.you_need_to_have), ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(app).getNextStartedService());
        // Dismissed so the save dialog opened next becomes the latest.
        ShadowDialog.getLatestDialog().dismiss();
        tapVideo(1);
        activity.findViewById(R.id.tv_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A name of only spaces counts as empty: no service starts and a toast explains why.
        assertNull(saveAndExport("  "));
        assertEquals(app.getString(R.string.must_no_be_empty), ShadowToast.getTextOfLatestToast());
    }

    /** Plus on the start and minus on the end stop at the other end; a 0.7 s range is cut. */
    @Test
    public void trimStepsStayInTheRangeAndCutsUnderASecond() throws Exception {
        video("a.mp4", 5, true);
        open(VideoEditorActivity.ToolType.TRIM, 1);
        tapVideo(0);
        RangeSeekBar range = activity.findViewById(R.id.range_seekbar);
        range.setSelectedMinValue(1200);
        range.setSelectedMaxValue(1250);
        // With the range at 1200..1250 ms, plus on the start stops at the end, 1250.
        activity.findViewById(R.id.iv_add_start_time).performClick();
        assertEquals(1250, ((SeekBar) activity.findViewById(R.id.seekbar)).getProgress());
        assertEquals(MediaUtils.formatTime(1250), ((TextView) activity.findViewById(R.id.tv_start_range)).getText().toString());
        range.setSelectedMinValue(1200);
        // Minus on the end likewise stops at the start, 1200.
        activity.findViewById(R.id.iv_minus_end_time).performClick();
        assertEquals(MediaUtils.formatTime(1200), ((TextView) activity.findViewById(R.id.tv_end_range)).getText().toString());
        // 1200..1900 ms is a 0.7 s cut, checked within 0.3 s.
        range.setSelectedMaxValue(1900);
        ((EditText) activity.findViewById(R.id.edt_input_name)).setText("short");
        activity.findViewById(R.id.iv_save).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof VideoPlayerFragment);
        assertEquals(0.7, seconds(new File(Environment.getExternalStorageDirectory(), "ISlideshowMaker/short.mp4")), 0.3);
    }

    /** A speed export is recorded as one, and a later ffmpeg run's statistics reach no one through the ended export. */
    @Test
    public void speedExportIsRecordedAndLetsGoOfFfmpeg() throws Exception {
        video("silent.mp4", 5, false);
        open(VideoEditorActivity.ToolType.SPEED, 1);
        tapVideo(0);
        activity.findViewById(R.id.iv_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        saveAndExport("kind");
        String out = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "ISlideshowMaker/kind.mp4").getPath();
        // The export is recorded in DraftManager with the output path and the SPEED type.
        List<MediaItem> made = DraftManager.getInstance(app).getAllVideos();
        assertEquals(1, made.size());
        assertEquals(out, made.get(0).getPath());
        assertEquals(ExportModel.ExportType.SPEED, made.get(0).exportType);
        List<Integer> heard = new ArrayList<>();
        // The listener is set only after the export has ended.
        MyApplication.getInstance().setExportListener(new MyApplication.ExportListener() {
            @Override public void onExportStart() {}
            @Override public void onProgressChanged(int percent) { heard.add(percent); }
            @Override public void onExportComplete(String path) {}
            @Override public void onExportFailed() {}
        });
        // A separate ffmpeg run whose statistics must not be forwarded to the listener, so the
        // list stays empty.
        FFmpeg.execute(new String[]{"-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=25", "-t", "2", new File(app.getCacheDir(), "later.mp4").getPath()});
        assertEquals(new ArrayList<Integer>(), heard);
    }
}
