/*
 * Drives the editor's sticker and text tabs on a three-picture slideshow and checks each overlay's
 * time window, its edit and cancel paths, and the StickerManager list kept behind the canvas.
 * setUp resets the shared statics and singletons, writes three 64×36 pictures, builds
 * PreviewActivity, and keeps the StickerView. play advances the looper clock in 100 ms steps so
 * playback moves forward. render runs the frame-creation service the activity asked for on a
 * separate thread. The pick and add helpers walk the same tab, add button, picker and dialog path
 * a user would, and touch taps a sticker at its drawn center.
 */
package com.landaria.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.landaria.slideshow.MyApplication;
import com.landaria.slideshow.model.ClipItem;
import com.landaria.slideshow.service.ImageCreatorService;
import com.landaria.slideshow.util.TimedSticker;
import com.landaria.slideshow.videomaker.videoeditor.R;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.core.ProjectManager;
import app.core.StickerFragment;
import app.core.StickerItemFragment;
import app.core.StickerManager;
import app.core.TextItemFragment;
import app.core.TimeRangeDialogFragment;

/** Stickers and texts with time windows on a 3-picture slideshow, through the editor's tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewStickersTest {
    private MyApplication app;
    private PreviewActivity a;
    /**
     * Replaced in theNextProjectStartsWithNoStickers when a second activity is built, so the
     * helpers always act on the current editor.
     */
    private StickerView stickers;

    @Before
    public void setUp() throws Exception {
        app = MyApplication.getInstance();
        // Static size and flags are shared across tests, so each test sets them again before the
        // activity reads them.
        MyApplication.videoWidth = 64;
        MyApplication.videoHeight = 36;
        MyApplication.isCancelled = false;
        ImageCreatorService.finished = false;
        app.reset();
        // The sticker list lives in a singleton, so it is emptied here to keep one test's stickers
        // out of the next.
        StickerManager.getInstance().getAll().clear();
        List<ClipItem> clips = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Bitmap b = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
            // The red channel is 0, 80 and 160, so each picture has its own color.
            b.eraseColor(Color.rgb(80 * i, 60, 0));
            File f = new File(app.getCacheDir(), "s" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            clips.add(new ClipItem(i, f.getPath()));
        }
        ProjectManager.getInstance().setClips(clips);
        a = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        stickers = a.findViewById(R.id.sticker_view);
        idle();
    }

    /**
     * Runs only what is due now and does not move the clock; play is used when time must pass.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Advancing in 100 ms steps runs each timed callback at its due time. For example, play(1500)
     * makes 15 steps.
     */
    private static void play(long ms) {
        for (long t = 0; t < ms; t += 100) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the frame render the editor started (on a worker, as the service would). */
    private void render() throws Exception {
        // Drains every queued service start and keeps the last one, so render uses the most recent
        // request.
        Intent started = null, next;
        while ((next = shadowOf(app).getNextStartedService()) != null) started = next;
        ImageCreatorService service = Robolectric.buildIntentService(ImageCreatorService.class, started).create().get();
        // onHandleIntent is protected, so reflection calls it directly instead of going through
        // the IntentService queue.
        Method handle = ImageCreatorService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        Intent intent = started;
        Thread worker = new Thread(() -> {
            try { handle.invoke(service, intent); } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
        });
        worker.start();
        // The wait is capped at 60 s; the idle afterwards delivers anything the service posted to
        // the main thread.
        worker.join(60000);
        idle();
    }

    /**
     * Returns the first attached fragment of the given class, or null when none is attached.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /**
     * The full-page editors, such as the time-range editor and the text editor, are shown in the
     * R.id.view container; null means none is open.
     */
    private Fragment editor() {
        return a.getSupportFragmentManager().findFragmentById(R.id.view);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /**
     * Lays the list out 800 px square so the RecyclerView creates holders for the visible rows
     * before one is looked up.
     */
    static View row(View root, int listId, int position) {
        RecyclerView list = root.findViewById(listId);
        int size = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        list.measure(size, size);
        list.layout(0, 0, 800, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Sticker tab, add, first sticker of the picker: the time editor opens. */
    private void pickImageSticker() {
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(2).select();
        // The third tab holds the sticker list; its add button opens the sticker picker.
        click(fragment(StickerItemFragment.class).getView(), R.id.btn_add_overlay);
        // Clicking the first sticker's icon places it and opens the time-range editor, which
        // pickImageSticker then asserts.
        row(fragment(StickerFragment.class).getView(), R.id.recycle_sticker_child, 0).findViewById(R.id.img_icon).performClick();
        idle();
        assertTrue(editor() instanceof TimeRangeDialogFragment);
    }

    private void addImageSticker() {
        pickImageSticker();
        click(editor().getView(), R.id.btn_range_apply);
    }

    private void addText(String text) {
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(3).select();
        click(fragment(TextItemFragment.class).getView(), R.id.btn_add_overlay);
        enterText(text);
    }

    private static void enterText(String text) {
        // The dialog's root is found through its edit field, because the latest dialog is the text
        // entry dialog.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.edit_input).getRootView();
        ((EditText) dialog.findViewById(R.id.edit_input)).setText(text);
        click(dialog, R.id.btn_ok);
    }

    private void touch(Sticker s) {
        // The sticker's center in its own coordinates is mapped through its matrix to canvas
        // coordinates, which a touch needs.
        float[] c = {s.getWidth() / 2f, s.getHeight() / 2f};
        s.getMatrix().mapPoints(c);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and point make a tap, which opens the sticker's
        // editor.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            stickers.dispatchTouchEvent(MotionEvent.obtain(now, now, action, c[0], c[1], 0));
        idle();
    }

    @Test
    public void imageStickerShowsOnlyInsideItsWindowAndEditsFromTheCanvas() throws Exception {
        render();
        // Rendering and 1.5 s of playback move the clock past zero, so the new sticker's start
        // time must be after 0.
        play(1500);
        addImageSticker();
        assertEquals(1, StickerManager.getInstance().getSize());
        TimedSticker ts = StickerManager.getInstance().getTimed(0);
        assertEquals(0, ts.type);
        assertTrue(ts.startTime > 0);
        // The activity's entry list keeps the same start time as the manager's timed sticker.
        assertEquals(ts.startTime, a.getStickerEntries().get(0).startTime);
        assertEquals(1, ((RecyclerView) fragment(StickerItemFragment.class).getView().findViewById(R.id.rv_overlays)).getAdapter().getItemCount());
        assertNull(editor());

        play(500);
        // 500 ms later the sticker is inside its window and drawn fully opaque.
        assertEquals(255, ts.sticker.getAlpha());
        play(8000);
        a.findViewById(R.id.ivPlayPause).performClick();
        play(200);
        // After another 8 s and a pause, playback is past the window and the sticker is hidden
        // with alpha 0.
        assertEquals(0, ts.sticker.getAlpha());

        a.findViewById(R.id.ivPlayPause).performClick();
        // Tapping the sticker on the canvas reopens its time editor; back closes it without
        // removing the sticker and shows the toolbar again.
        touch(ts.sticker);
        assertTrue(editor() instanceof TimeRangeDialogFragment);
        a.onBackPressed();
        idle();
        assertNull(editor());
        assertEquals(1, StickerManager.getInstance().getSize());
        assertEquals(1, stickers.getStickersList().size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void textIsRestyledAcceptedAndACancelledNewTextIsRemoved() {
        addText("Hello");
        View page = editor().getView();
        click(page, R.id.btn_color);
        ((LinearLayout) page.findViewById(R.id.layout_text_colors)).getChildAt(3).performClick();
        click(page, R.id.btn_accept);
        assertNull(editor());
        TextSticker text = (TextSticker) StickerManager.getInstance().getTimed(0).sticker;
        assertEquals(Color.YELLOW, text.getTextColor());
        assertEquals(1, StickerManager.getInstance().getTimed(0).type);
        assertEquals("Hello", a.getTextItems().get(0).path);

        addText("Gone");
        assertEquals(2, stickers.getStickersList().size());
        // Cancelling a text that was just added removes it from the canvas and from the manager.
        click(editor().getView(), R.id.btn_cancel);
        assertEquals(1, stickers.getStickersList().size());
        assertEquals(1, StickerManager.getInstance().getSize());

        touch(text);
        page = editor().getView();
        click(page, R.id.btn_keyboard);
        enterText("Hi");
        click(page, R.id.btn_color);
        ((LinearLayout) page.findViewById(R.id.layout_text_colors)).getChildAt(2).performClick();
        SeekBar opacity = page.findViewById(R.id.sb_text_opacity);
        // The listener is called directly with progress 100, which sets the text's alpha to 100.
        shadowOf(opacity).getOnSeekBarChangeListener().onProgressChanged(opacity, 100, true);
        assertEquals(Color.RED, text.getTextColor());
        assertEquals(100, text.getAlpha());
        // Cancelling an edit restores the color, text and alpha the sticker had when the edit
        // began, including the saved alpha.
        click(page, R.id.btn_cancel);
        assertEquals(Color.YELLOW, text.getTextColor());
        assertEquals("Hello", text.getText());
        assertEquals(255, text.getAlpha());
        assertEquals(255, text.getSavedAlpha());

        touch(text);
        click(editor().getView(), R.id.btn_keyboard);
        enterText("Hi");
        // Accepting after a new entry stores the new text in the text item list.
        click(editor().getView(), R.id.btn_accept);
        assertEquals("Hi", a.getTextItems().get(0).path);
    }

    /** Exit ends the project with its stickers: the next project's first sticker is entry 0 of a fresh list. */
    @Test
    public void theNextProjectStartsWithNoStickers() {
        // The clips are copied up front so the second project can be given the same pictures.
        List<ClipItem> clips = new ArrayList<>(ProjectManager.getInstance().getClips());
        addImageSticker();
        // Back asks for confirmation, and the positive button exits the project and clears the
        // manager's stickers.
        a.onBackPressed();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, StickerManager.getInstance().getSize());

        ProjectManager.getInstance().setClips(clips);
        a = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        stickers = a.findViewById(R.id.sticker_view);
        idle();
        addImageSticker();
        assertEquals(1, StickerManager.getInstance().getSize());
        // The new canvas's first sticker must be the manager's entry 0, so no entry from the first
        // project is left behind.
        assertSame(stickers.getSticker(0), StickerManager.getInstance().getTimed(0).sticker);
    }

    @Test
    public void backDropsANewStickerAndDeletingOneRenumbersTheRest() {
        pickImageSticker();
        // Back while the time editor is open for a new sticker drops that sticker and shows the
        // toolbar again.
        a.onBackPressed();
        idle();
        assertNull(editor());
        assertTrue(stickers.getStickersList().isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.toolbar).getVisibility());

        addImageSticker();
        addText("Stay");
        click(editor().getView(), R.id.btn_accept);
        assertEquals(2, StickerManager.getInstance().getSize());

        View list = fragment(StickerItemFragment.class).getView();
        // Deleting row 0, the image sticker, leaves only the text. Its source id moves from 1 to
        // 0, and the canvas and the manager stay paired at index 0.
        row(list, R.id.rv_overlays, 0).findViewById(R.id.btn_overlay_delete).performClick();
        idle();
        assertEquals(1, StickerManager.getInstance().getSize());
        assertTrue(a.getStickerEntries().isEmpty());
        assertEquals(0, a.getTextItems().get(0).sourceId);
        assertEquals(1, stickers.getStickersList().size());
        assertSame(stickers.getSticker(0), StickerManager.getInstance().getTimed(0).sticker);
    }
}
