/*
 * Exercises the slideshow editor's music tab inside Robolectric, using real audio files made with
 * ffmpeg and measured with ffprobe. Each test builds a three-picture project with musicTab, opens
 * the device-track picker, and drives it through clicks, touches and reflection on private
 * players. The audio helper writes a real file, tells the shadow retriever, extractor and
 * MediaStore about it, and returns the file. run and waitFor need ffmpeg and ffprobe on the path,
 * and they let the test wait on background work by idling the main looper between checks.
 */
package com.landaria.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.landaria.slideshow.MyApplication;
import com.landaria.slideshow.custom.RangeSeekBar;
import com.landaria.slideshow.fragment.SelectMusicFragment;
import com.landaria.slideshow.model.ClipItem;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.videomaker.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.core.MusicManager;
import app.core.ProjectManager;
import testutil.FakeMediaProvider;

/** The editor's Music tab: the track shown, a device track cut to a range, the cut deleted. */
@RunWith(RobolectricTestRunner.class)
public class PreviewMusicTest {
    /**
     * One application instance is shared by every test and helper here, so files written under its
     * directories stay visible for the rest of the run.
     */
    private final MyApplication app = MyApplication.getInstance();

    /**
     * Merges stderr into stdout and fails the test on a nonzero exit, with the tool's output as
     * the failure message. The trimmed output is returned, so ffprobe's single duration value
     * parses directly.
     */
    private static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(out, 0, p.waitFor());
        return out.trim();
    }

    /**
     * Polls up to 600 times, 50 ms apart, so about 30 seconds, and runs pending main-looper work
     * each round so posted callbacks can flip the condition. The last assert fails the test if the
     * condition never became true.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * A zero down time and event time are enough for a synthetic event. A y of 15 is the middle of
     * the 30 px tall bar laid out below.
     */
    private static void touch(View v, int action, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 15, 0));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Writes a real 8 s tone, since the cut is later checked with ffprobe. The shadows get the
     * same 8000 ms, because Robolectric cannot read the file itself.
     */
    private File audio(String name, String title) throws Exception {
        File f = new File(app.getExternalFilesDir(null), name);
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=8", "-b:a", "64k", f.getPath());
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        // An empty sample payload is enough for the extractor to report one mono 44.1 kHz mpeg
        // audio track for this path.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()), MediaFormat.createAudioFormat("audio/mpeg", 44100, 1), new byte[0]);
        // The MediaStore row is what the picker's query returns, with title, path and the same
        // 8000 ms duration.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.AudioColumns.TITLE, title);
        row.put(MediaStore.Audio.AudioColumns.DATA, f.getPath());
        row.put(MediaStore.Audio.AudioColumns.DURATION, 8000L);
        row.put(MediaStore.Audio.AudioColumns.DATE_ADDED, 1L);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
        return f;
    }

    /**
     * Three 32×18 PNGs in the cache directory become the project's clips before the activity is
     * built, because PreviewActivity reads them from ProjectManager during setup.
     */
    private PreviewActivity musicTab() throws Exception {
        List<ClipItem> clips = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File f = new File(app.getCacheDir(), "clip" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            clips.add(new ClipItem(i, f.getPath()));
        }
        ProjectManager.getInstance().setClips(clips);
        PreviewActivity a = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(4).select();
        // Lets the fifth tab's selection and its fragment transaction finish before the caller
        // looks up views.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** With no audio on the device the picker shows its empty note (the query's cursor closed), and leaving it before any track is picked returns to the editor. */
    @Test
    public void pickerWithNoDeviceTrackShowsTheEmptyNoteAndLeaves() throws Exception {
        // The provider is registered under the "media" authority so MediaStore queries reach it,
        // and it keeps every cursor it hands out in served.
        FakeMediaProvider media = Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        new File(MediaUtils.getDownloadsFolder(app)).mkdirs();
        // Only an empty placeholder default track exists in Downloads; no MediaStore row is
        // inserted, so the device list stays empty.
        new File(MediaUtils.getDownloadsFolder(app), "Default music1.mp3").createNewFile();
        PreviewActivity a = musicTab();
        a.findViewById(R.id.btn_add_music).performClick();
        waitFor(() -> a.findViewById(R.id.tv_no_music) != null && a.findViewById(R.id.tv_no_music).getVisibility() == View.VISIBLE);
        // Every cursor the picker's query received must have been closed once the empty list was
        // shown.
        for (Cursor c : media.served) assertTrue(c.isClosed());
        SelectMusicFragment picker = (SelectMusicFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_layout);
        Field player = SelectMusicFragment.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        // as on a device: pause() throws while the player holds no prepared track
        shadowOf((MediaPlayer) player.get(picker)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        Toolbar toolbar = picker.requireView().findViewById(R.id.toolbar);
        // The toolbar's navigation button is an ImageButton child rather than a menu item, so it
        // is found by type and clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        // Leaving the picker removes its fragment from main_layout; with ASSERT set, a pause on
        // the unprepared player would fail the test instead.
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.main_layout) == null);
    }

    @Test
    public void deviceTrackIsCutToTheRangeAndReplacesTheMusicThenDeleted() throws Exception {
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        // Every data source reports 8000 ms, so the picker's preview player can prepare the test
        // tracks.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(8000, 0));
        File defaultMusic = new File(MediaUtils.getDownloadsFolder(app), "Default music1.mp3");
        defaultMusic.getParentFile().mkdirs();
        defaultMusic.createNewFile();
        File sine = audio("sine.mp3", "Sine");
        // A second track makes the unfiltered list hold two rows, which the search below must
        // narrow.
        audio("other.mp3", "Other");
        PreviewActivity a = musicTab();
        assertEquals("Default music", text(a, R.id.tv_music_name));
        assertEquals("03:12", text(a, R.id.tv_music_duration));

        a.findViewById(R.id.btn_add_music).performClick();
        // Opening the picker must pause the editor preview, which shows up as the play icon.
        shadowOf(Looper.getMainLooper()).idle();
        // The preview pauses under the picker.
        assertEquals(R.drawable.ic_baseline_play_arrow_24, shadowOf(((ImageView) a.findViewById(R.id.ivPlayPause)).getDrawable()).getCreatedFromResId());
        SelectMusicFragment picker = (SelectMusicFragment) a.getSupportFragmentManager().findFragmentById(R.id.main_layout);
        RecyclerView list = picker.requireView().findViewById(R.id.rv_musics);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        Toolbar toolbar = picker.requireView().findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("sin", false);
        // The query "sin" matches only the "Sine" title, so one row is left.
        assertEquals(1, list.getAdapter().getItemCount());

        // A file the picker returns with a refused extension is not taken.
        toolbar.getMenu().performIdentifierAction(R.id.action_choose_file, 0);
        // The file-choose action starts an activity for result; its intent is needed to deliver a
        // reply to it.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        File amr = new File(app.getExternalFilesDir(null), "voice.amr");
        amr.createNewFile();
        // A .amr file is returned as the picked file and must be refused with a toast, leaving the
        // player panel hidden.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(amr)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.msg_not_support_this_file), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.layout_music_playing).getVisibility());

        // The RecyclerView creates view holders only after measure and layout, and row 0 is now
        // the filtered "Sine" row.
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 500, 500);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sine", text(a, R.id.music_title));
        Field player = SelectMusicFragment.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        // The private preview player is read by reflection to confirm that picking a row starts
        // playback.
        assertTrue(((MediaPlayer) player.get(picker)).isPlaying());

        // The bar is 820 px wide with 10 px thumbs: x = 10 + 800 * ms / 8000.
        RangeSeekBar<?> bar = a.findViewById(R.id.ranger_seek_bar);
        bar.layout(0, 0, 820, 30);
        // Worked: x = 210 gives ms = (210 − 10) × 8000 / 800 = 2000, and x = 610 gives 6000. So
        // start is 00:02, end is 00:06, and the length is 00:04.
        touch(bar, MotionEvent.ACTION_DOWN, 210);
        touch(bar, MotionEvent.ACTION_DOWN, 610);
        assertEquals("00:02", text(a, R.id.tv_start_time));
        assertEquals("00:06", text(a, R.id.tv_end_time));
        assertEquals("00:04", text(a, R.id.tv_total_time));

        a.findViewById(R.id.btn_select_music).performClick();
        // The cut runs in the background; the test waits until music slot 0 no longer points at
        // the default file.
        waitFor(() -> !MusicManager.getInstance().getMusic(0).path.equals(defaultMusic.getPath()));
        String cut = MusicManager.getInstance().getMusic(0).path;
        // The cut file must sit in the Cut folder under the app directory.
        assertEquals(new File(MediaUtils.getAppDirectory(app), "Cut").getPath(), new File(cut).getParent());
        // ffprobe prints the container's duration in seconds; 6 s − 2 s should give about 4 s,
        // with 0.2 s allowed for encoder framing.
        double seconds = Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", cut));
        assertEquals(4.0, seconds, 0.2);
        // Replacing the default music must not delete its file.
        assertTrue(defaultMusic.exists());
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.main_layout) == null);
        assertEquals("Sine", text(a, R.id.tv_music_name));
        assertEquals("00:04", text(a, R.id.tv_music_duration));
        // The editor's MediaPlayer is reached through two private fields,
        // PreviewActivity.videoPlayer and then MusicPlayer.player, to check that it now plays the
        // cut file.
        Field editorPlayer = PreviewActivity.class.getDeclaredField("videoPlayer");
        editorPlayer.setAccessible(true);
        Field media = com.landaria.slideshow.util.MusicPlayer.class.getDeclaredField("player");
        media.setAccessible(true);
        assertEquals(DataSource.toDataSource(cut), shadowOf((MediaPlayer) media.get(editorPlayer.get(a))).getDataSource());

        // Deleting the music removes the cut file and the music entry and hides the music view.
        // The device track the cut came from is kept.
        a.findViewById(R.id.iv_delete_music).performClick();
        assertFalse(new File(cut).exists());
        assertEquals(0, MusicManager.getInstance().getMusicCount());
        assertEquals(View.GONE, a.findViewById(R.id.view_music).getVisibility());
        assertTrue(sine.exists());
    }
}
