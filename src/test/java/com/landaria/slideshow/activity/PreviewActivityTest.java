/*
 * Builds a PreviewActivity over a project of solid-colour pictures and checks playback, seeking,
 * theme, frame, duration and timeline edits, and saving and reopening a draft. setUp resets the
 * static app state, registers a 5 s track for the default music and writes four coloured PNGs;
 * open() hands the first n of them to ProjectManager before the activity is built. Rendering runs
 * in ImageCreatorService. Robolectric only records a started service, so render() runs it by hand
 * on a worker thread, and play() then moves the main looper on in steps so the preview advances.
 * Many checks read the shared singletons (ThemeManager, EffectManager, DurationManager,
 * DraftManager, ProjectManager) instead of views, so state set by one step is seen by the next.
 */
package com.landaria.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.landaria.slideshow.MyApplication;
import com.landaria.slideshow.model.ClipItem;
import com.landaria.slideshow.service.ImageCreatorService;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.util.MusicPlayer;
import com.landaria.slideshow.videomaker.videoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.DraftManager;
import app.core.DurationManager;
import app.core.EffectManager;
import app.core.MusicManager;
import app.core.ProjectManager;
import app.core.ThemeManager;

/** The slideshow editor with a project of pictures the test makes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {
    private MyApplication app;
    /**
     * Four clips made in setUp. Tests take a prefix of them, and the draft test deletes one clip's
     * file to break a reopen.
     */
    private final List<ClipItem> clips = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = MyApplication.getInstance();
        // The static render size, the cancel and rendering flags and the service's finished flag
        // are reset so no earlier test's values leak in; 64x36 keeps each rendered frame small.
        MyApplication.videoWidth = 64;
        MyApplication.videoHeight = 36;
        MyApplication.isCancelled = false;
        MyApplication.isRendering = false;
        ImageCreatorService.finished = false;
        app.reset();
        MusicManager.getInstance().clear();
        // Gives the shadowed MediaPlayer a 5000 ms track at the default music path, so the
        // editor's music can prepare and play without a real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(MediaUtils.getDownloadsFolder(app), "Default music1.mp3").getPath()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
        for (int i = 0; i < colors.length; i++) {
            // One flat-coloured 64x36 PNG per colour, saved in the cache dir and named by its
            // index, which is also the ClipItem's id.
            Bitmap b = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
            b.eraseColor(colors[i]);
            File f = new File(app.getCacheDir(), "clip" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            clips.add(new ClipItem(i, f.getPath()));
        }
    }

    private PreviewActivity open(int clipCount, Intent intent) {
        // Only the first clipCount clips make up the project. setup() then runs create through
        // resume, and idle() lets posted work finish.
        ProjectManager.getInstance().setClips(clips.subList(0, clipCount));
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the render the editor started last and waits for its end. */
    private Intent render() throws Exception {
        // Drains the queue of started services and keeps only the last, since each edit may start
        // a new render and only the latest counts.
        Intent started = null, next;
        while ((next = shadowOf(app).getNextStartedService()) != null) started = next;
        assertEquals(ImageCreatorService.class.getName(), started.getComponent().getClassName());
        ImageCreatorService service = Robolectric.buildIntentService(ImageCreatorService.class, started).create().get();
        // onHandleIntent isn't public, so it is reached by reflection and run on its own thread,
        // as an IntentService would; a reflection failure surfaces as a RuntimeException in that
        // thread.
        Method handle = ImageCreatorService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        Intent intent = started;
        Thread worker = new Thread(() -> {
            try {
                handle.invoke(service, intent);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        worker.start();
        // Waits up to 60 s for the render, then idles so the results it posted to the main thread
        // are applied.
        worker.join(60000);
        idle();
        return started;
    }

    private static void play(long ms) throws InterruptedException {
        // Advances looper time 100 ms at a time and sleeps 5 ms of real time between steps, so
        // work on other threads can keep pace with the simulated clock; play(1500) makes 15 steps.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    private static MediaPlayer music(PreviewActivity a) throws ReflectiveOperationException {
        // Reads the activity's private videoPlayer, then that MusicPlayer's private player field,
        // to reach the MediaPlayer whose isPlaying() the tests check.
        Field player = PreviewActivity.class.getDeclaredField("videoPlayer");
        player.setAccessible(true);
        Field media = MusicPlayer.class.getDeclaredField("player");
        media.setAccessible(true);
        return (MediaPlayer) media.get(player.get(a));
    }

    private static RecyclerView laidOut(PreviewActivity a, int listId) {
        RecyclerView list = a.findViewById(listId);
        // A RecyclerView binds rows only during layout, so the list is measured and laid out at
        // exactly 1000x300 before findViewHolderForAdapterPosition is asked for a row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 300);
        return list;
    }

    private static void clickRow(PreviewActivity a, int listId, int position, int childId) {
        View row = laidOut(a, listId).findViewHolderForAdapterPosition(position).itemView;
        (childId == 0 ? row : row.findViewById(childId)).performClick();
        idle();
    }

    @Test
    public void previewPlaysRenderedFramesAndThemeChangeRendersAgain() throws Exception {
        // With no intent the editor opens on the current project, not on a draft.
        PreviewActivity a = open(3, null);
        assertEquals(7, ((TabLayout) a.findViewById(R.id.tabLayout)).getTabCount());
        assertEquals("00:06", ((TextView) a.findViewById(R.id.tvEndTime)).getText().toString());
        // The first render's intent carries the current theme name, and once it is done
        // getReadyCount() reads 100.
        Intent first = render();
        assertEquals(ThemeManager.getInstance(app).getCurrentThemeName(app), first.getStringExtra("selected_theme"));
        assertEquals(100, app.getReadyCount());

        ImageView preview = a.findViewById(R.id.previewImageView1);
        Drawable firstPhoto = preview.getDrawable();
        // After 1.5 s of play the bar has moved past 10, the time label has left 00:00, a
        // different picture shows and the music plays.
        play(1500);
        SeekBar bar = a.findViewById(R.id.sbPlayTime);
        assertTrue(bar.getProgress() > 10);
        assertNotEquals("00:00", ((TextView) a.findViewById(R.id.tvTime)).getText().toString());
        assertNotNull(preview.getDrawable());
        assertNotEquals(firstPhoto, preview.getDrawable());
        assertTrue(music(a).isPlaying());

        // Pausing freezes the bar: the progress read 200 ms after the click is unchanged 500 ms
        // later, and the music is stopped.
        a.findViewById(R.id.ivPlayPause).performClick();
        play(200);
        int paused = bar.getProgress();
        play(500);
        assertEquals(paused, bar.getProgress());
        assertFalse(music(a).isPlaying());
        // A seek while paused shows the picture and time of the new place.
        Drawable pausedFrame = preview.getDrawable();
        // Drives the bar's own listener to mimic a drag: start tracking, set 75, stop tracking.
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        seek.onStartTrackingTouch(bar);
        bar.setProgress(75);
        seek.onStopTrackingTouch(bar);
        play(500);
        // Progress 75 lands at 00:04 of the 00:06 total, and the music stays off.
        assertEquals("00:04", ((TextView) a.findViewById(R.id.tvTime)).getText().toString());
        assertNotEquals(pausedFrame, preview.getDrawable());
        assertFalse(music(a).isPlaying());

        // Theme row 1 selects theme index 1 and starts a new render whose selected_theme is that
        // theme's toString().
        clickRow(a, R.id.rv_themes, 1, 0);
        assertEquals(1, ThemeManager.getInstance(app).getCurrentThemeIndex(app));
        Intent second = render();
        assertEquals(ThemeManager.getInstance(app).getThemes().get(1).toString(), second.getStringExtra("selected_theme"));
        assertEquals(100, app.getReadyCount());
    }

    @Test
    public void frameDurationAndPhotoListChangesShow() throws Exception {
        PreviewActivity a = open(4, null);
        // Frame row 1 puts a drawable in ivFrame and stores frame index 1.
        clickRow(a, R.id.rvFrame, 1, 0);
        assertNotNull(((ImageView) a.findViewById(R.id.ivFrame)).getDrawable());
        assertEquals(1, EffectManager.getInstance(app).getFrameIndex(app));

        // Duration row 2 sets 2.0 s a photo; with four photos the end time then reads 00:06.
        clickRow(a, R.id.rv_time, 2, 0);
        assertEquals(2.0f, DurationManager.getInstance().getSecondsPerPhoto(app), 0.001f);
        assertEquals("00:06", ((TextView) a.findViewById(R.id.tvEndTime)).getText().toString());

        RecyclerView timeline = laidOut(a, R.id.rv_timeline_preview);
        ((app.core.SwipeListener) timeline.getAdapter()).onItemMoved(0, 1);
        assertEquals(clips.get(1).path, ProjectManager.getInstance().getClips().get(0).path);
        assertEquals(clips.get(0).path, ProjectManager.getInstance().getClips().get(1).path);
        // A second layout rebinds the moved rows, so their number labels show 1 and 2 again.
        laidOut(a, R.id.rv_timeline_preview);
        for (int i = 0; i < 2; i++) // the moved rows show their new numbers
            assertEquals(String.valueOf(i + 1), ((TextView) timeline.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_timeline_number)).getText().toString());
        // The first removal takes four clips down to three. The second leaves three, so the list
        // doesn't shrink below three here.
        clickRow(a, R.id.rv_timeline_preview, 0, R.id.btn_timeline_remove);
        assertEquals(3, ProjectManager.getInstance().getClipCount());
        clickRow(a, R.id.rv_timeline_preview, 0, R.id.btn_timeline_remove);
        assertEquals(3, ProjectManager.getInstance().getClipCount());

        // The edits leave a render to run. Play/pause afterwards starts another one, which must
        // also reach 100 ready.
        render();
        a.findViewById(R.id.ivPlayPause).performClick();
        idle();
        Intent rerender = render();
        assertNotNull(rerender);
        assertEquals(100, app.getReadyCount());
    }

    @Test
    public void draftIsSavedReopenedAndExitAsks() throws Exception {
        PreviewActivity a = open(3, null);
        // Frame row 2 and duration row 3 are picked before saving, so the reopen can be checked
        // against them.
        clickRow(a, R.id.rvFrame, 2, 0);
        clickRow(a, R.id.rv_time, 3, 0);
        render();
        play(300);
        // Save, then 720p, starts the export activity for a result. Its key_draft_id must name a
        // saved draft whose comma-joined photo paths count three.
        a.findViewById(R.id.tv_save).performClick();
        idle();
        a.findViewById(R.id.btn_720).performClick();
        idle();
        Intent progress = shadowOf(a).getNextStartedActivityForResult().intent;
        int draftId = progress.getIntExtra("key_draft_id", 0);
        assertTrue(draftId > 0);
        assertEquals(3, DraftManager.getInstance(app).getDraft(draftId).photoPathsJson.split(",").length);

        // Clears the project, frame and duration, so the values seen after reopening can only come
        // from the draft.
        ProjectManager.getInstance().clear();
        EffectManager.getInstance(app).setFrameIndex(0, app);
        DurationManager.getInstance().reset(app);
        PreviewActivity b = Robolectric.buildActivity(PreviewActivity.class, new Intent().putExtra("key_draft_id", draftId)).setup().get();
        idle();
        assertEquals(3, ProjectManager.getInstance().getClipCount());
        assertEquals(2, EffectManager.getInstance(app).getFrameIndex(app));
        // Duration row 3 comes back as 2.5 s a photo, read from the activity's own field.
        assertEquals(2.5f, b.secondsPerPhoto, 0.001f);
        assertNotNull(((ImageView) b.findViewById(R.id.ivFrame)).getDrawable());

        // Back asks before leaving; confirming finishes the editor with is_delete_draft set in its
        // result.
        b.onBackPressed();
        idle();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(b.isFinishing());
        assertTrue(shadowOf(b).getResultIntent().getBooleanExtra("is_delete_draft", false));

        // With one of the draft's photos deleted, reopening shows a dialog and builds no tabs.
        new File(clips.get(1).path).delete();
        PreviewActivity c = Robolectric.buildActivity(PreviewActivity.class, new Intent().putExtra("key_draft_id", draftId)).setup().get();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(((TabLayout) c.findViewById(R.id.tabLayout)).getTabAt(0));
    }
}
