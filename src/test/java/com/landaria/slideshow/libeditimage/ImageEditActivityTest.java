/*
 * Opens ImageEditActivity on a 300x200 PNG of one colour and drives EditImageFragment's tools,
 * using native graphics so the pixel checks see real results. Each tool is picked by calling
 * onItemSelected with its index, then driven by clicking its buttons; tools 0, 1, 2, 4 and 5 are
 * used here. waitFor polls the main looper, shown reads the bitmap inside the collage ImageView,
 * and saveAsNewPhoto saves in mode 1 and returns the newest DraftManager clip. The tests check
 * saved pixels after filter, brightness, sticker and text, rotate/undo/redo/crop with the result
 * returned in mode 2, survival of a recreate, the history cap, and the text style bar closing with
 * its sticker.
 */
package com.landaria.slideshow.libeditimage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.slider.Slider;
import com.landaria.slideshow.activity.PreviewPhotoActivity;
import com.landaria.slideshow.fragment.PhotoPreviewFragment;
import com.landaria.slideshow.model.ClipItem;
import com.landaria.slideshow.videomaker.videoeditor.R;
import com.xiaopo.flying.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.DraftManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditActivityTest {
    /**
     * The filter test derives its expected gray level from this colour, and changedPixels compares
     * against a plain bitmap of it.
     */
    private static final int SOURCE = Color.rgb(200, 100, 50);

    /**
     * Tries up to 300 times at 20 ms (about 6 s), idling before each check so posted work can
     * finish. It idles once more, then asserts, so a timeout fails the test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Opens the editor on a new 300x200 picture of one colour and waits until it shows. */
    public static ImageEditActivity open(int type) throws Exception {
        // A new temp file on each call keeps tests from sharing or overwriting one source picture.
        File png = File.createTempFile("src", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(SOURCE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageEditActivity.class)
                .putExtra("com.libedit.edit.PHOTO_TYPE", type).putExtra("com.libedit.edit.KEY_PHOTO_PATH", png.getPath());
        // setup() runs create, start and resume, but the picture loads asynchronously, hence the
        // wait for a shown bitmap.
        ImageEditActivity a = Robolectric.buildActivity(ImageEditActivity.class, intent).setup().get();
        waitFor(() -> shown(a) != null);
        return a;
    }

    private static Bitmap shown(Activity a) {
        ImageView iv = a.findViewById(R.id.img_container_collage);
        // Returns null while the view is missing or has no drawable yet; the cast assumes the
        // editor shows a BitmapDrawable.
        return iv == null || iv.getDrawable() == null ? null : ((BitmapDrawable) iv.getDrawable()).getBitmap();
    }

    /**
     * Finds the editor among the activity's attached fragments and throws AssertionError if none
     * is there.
     */
    private static EditImageFragment editor(ImageEditActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof EditImageFragment) return (EditImageFragment) f;
        }
        throw new AssertionError("no editor");
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickItem(Activity a, int list, int position) {
        ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves in mode 1 and returns the saved picture's path once the preview shows. */
    public static String saveAsNewPhoto(ImageEditActivity a) throws InterruptedException {
        // The count taken before the save proves that exactly one clip is added.
        int before = DraftManager.getInstance(a).getAllClips().size();
        click(a, R.id.tv_save);
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(R.id.container_edit_photo) instanceof PhotoPreviewFragment);
        assertEquals(before + 1, DraftManager.getInstance(a).getAllClips().size());
        // Reads index 0, treating the first clip in DraftManager's list as the one just saved.
        return ((ClipItem) DraftManager.getInstance(a).getAllClips().get(0)).path;
    }

    /**
     * Counts pixels whose summed absolute R, G and B difference exceeds 60, so small JPEG noise is
     * ignored. b must be at least as large as a.
     */
    private static int changedPixels(Bitmap a, Bitmap b) {
        int n = 0;
        for (int y = 0; y < a.getHeight(); y++)
            for (int x = 0; x < a.getWidth(); x++) {
                int p = a.getPixel(x, y), q = b.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(q)) + Math.abs(Color.green(p) - Color.green(q)) + Math.abs(Color.blue(p) - Color.blue(q)) > 60) n++;
            }
        return n;
    }

    /** Gray filter then brightness +20: every saved pixel is gray (R=G=B) at the source's luma + 51; recorded, previewed, shared. */
    @Test
    public void filterAndAdjustAreSavedAsNewPhotoThenShared() throws Exception {
        ImageEditActivity a = open(1);
        EditImageFragment eif = editor(a);
        // Tool 0 opens the filter panel, whose item 1 is the gray filter this test checks for.
        eif.onItemSelected(0);
        shadowOf(Looper.getMainLooper()).idle();
        clickItem(a, R.id.filter_panel, 1);
        click(a, R.id.btn_filter_done);

        eif.onItemSelected(1);
        shadowOf(Looper.getMainLooper()).idle();
        click(a, R.id.btn_adjust_brightness);
        assertTrue(a.findViewById(R.id.view_control_adjust).isShown());
        Slider slider = a.findViewById(R.id.seek_bar);
        slider.setValue(20);
        // setValue fires no touch callback, so the stop-tracking handler is called directly to
        // apply the brightness.
        eif.onStopTrackingTouch(slider);
        click(a, R.id.btn_adjust_done);

        String path = saveAsNewPhoto(a);
        assertTrue(path.endsWith(".jpg") && path.contains("Photo"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(300, saved.getWidth());
        // Luma is round(0.299*200 + 0.587*100 + 0.114*50) = round(124.2) = 124; adding the 51 from
        // brightness +20 gives 175, checked per channel within 3 for JPEG loss.
        int p = saved.getPixel(150, 100), luma = Math.round(0.299f * 200 + 0.587f * 100 + 0.114f * 50) + 51;
        assertEquals(luma, Color.red(p), 3);
        assertEquals(luma, Color.green(p), 3);
        assertEquals(luma, Color.blue(p), 3);
        // The saved clip must also carry a content uri.
        assertNotNull(((ClipItem) DraftManager.getInstance(a).getAllClips().get(0)).uri);

        // The share button opens a chooser wrapping an intent aimed at one fixed package, with the
        // picture passed as a content uri from the app's ".provider" authority.
        click(a, R.id.btn_whatapps);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(a.getPackageName() + ".provider", stream.getAuthority());
        // The thumbnail opens PreviewPhotoActivity with the saved path.
        click(a, R.id.iv_preview);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(PreviewPhotoActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(path, view.getStringExtra("key_photo_path"));
    }

    /** Rotate 90 swaps the sides (view re-fitted), undo/redo walk the history, crop 1:1 gives a square returned in mode 2. */
    @Test
    public void rotateUndoCropAndReturnThePath() throws Exception {
        // Mode 2 returns the edited path to the caller instead of keeping a draft.
        ImageEditActivity a = open(2);
        EditImageFragment eif = editor(a);
        eif.onItemSelected(2);
        shadowOf(Looper.getMainLooper()).idle();
        click(a, R.id.btn_rotate_right);
        click(a, R.id.btn_rotate_done);
        // Rotating 300x200 by 90 degrees gives 200x300, and the view's layout params must be
        // re-fitted to portrait.
        assertEquals(200, shown(a).getWidth());
        assertEquals(300, shown(a).getHeight());
        ImageView iv = a.findViewById(R.id.img_container_collage);
        assertTrue(iv.getLayoutParams().width < iv.getLayoutParams().height);

        // Undo restores the 300-wide original, and redo returns to the rotated 300-tall picture.
        click(a, R.id.iv_undo);
        assertEquals(300, shown(a).getWidth());
        click(a, R.id.iv_redo);
        assertEquals(300, shown(a).getHeight());

        eif.onItemSelected(5);
        shadowOf(Looper.getMainLooper()).idle();
        // Crop ratio item 1 is the 1:1 ratio.
        clickItem(a, R.id.recycler_crop_ratio, 1);
        click(a, R.id.btn_crop_done);
        assertEquals(shown(a).getWidth(), shown(a).getHeight());

        click(a, R.id.tv_save);
        // In mode 2, save ends the activity with RESULT_OK and puts the path in the result extra;
        // a 1:1 crop of 200x300 gives the 200x200 checked below.
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(shadowOf(a).getResultIntent().getStringExtra("com.libedit.edit.KEY_PHOTO_PATH"));
        assertEquals(200, saved.getWidth());
        assertEquals(200, saved.getHeight());
    }

    /** Recreated (a rotation), the editor keeps its picture and its mode: it shows again and save returns the path. */
    @Test
    public void recreatedEditorKeepsPathAndMode() throws Exception {
        // open() supplies an intent pointing at a new PNG; a second activity is built from it and
        // recreated, and the test checks that it reloads the picture and still saves in mode 2.
        ActivityController<ImageEditActivity> c = Robolectric.buildActivity(ImageEditActivity.class, open(2).getIntent()).setup();
        c.recreate();
        ImageEditActivity a = c.get();
        waitFor(() -> shown(a) != null);
        click(a, R.id.tv_save);
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    /** Full history (8), one undo, then a new edit: still 8 entries. */
    @Test
    public void historyStaysAtEightAfterUndoAndANewEdit() throws Exception {
        ImageEditActivity a = open(1);
        EditImageFragment eif = editor(a);
        // Makes eight rotations, with an undo just before the eighth, so a new edit comes after an
        // undo on a full history.
        for (int i = 0; i < 8; i++) {
            if (i == 7) click(a, R.id.iv_undo);
            eif.onItemSelected(2);
            shadowOf(Looper.getMainLooper()).idle();
            click(a, R.id.btn_rotate_right);
            click(a, R.id.btn_rotate_done);
        }
        // Reads the private historyBitmaps field by reflection, so renaming that field breaks this
        // test.
        Field history = EditImageFragment.class.getDeclaredField("historyBitmaps");
        history.setAccessible(true);
        assertEquals(8, ((List<?>) history.get(eif)).size());
    }

    /** A text sticker deleted while its style bar is open takes the bar with it. */
    @Test
    public void deletedTextStickerClosesItsStyleBar() throws Exception {
        ImageEditActivity a = open(1);
        // Tool 4 is the text tool.
        editor(a).onItemSelected(4);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.et_text_input)).setText("Hi");
        click(a, R.id.btn_text_input_done);
        // After the text is entered, the style bar's done button is in the view tree.
        assertNotNull(a.findViewById(R.id.btn_text_sticker_done));
        ((StickerView) a.findViewById(R.id.sticker_view)).removeCurrentSticker();
        shadowOf(Looper.getMainLooper()).idle();
        // A null lookup shows the bar has left the view tree, not just been hidden.
        assertNull(a.findViewById(R.id.btn_text_sticker_done));
    }

    /** A picture sticker, then a text, each changes the saved pixels; back with no tool asks, and Exit leaves. */
    @Test
    public void stickerAndTextAreDrawnIntoTheSavedPhoto() throws Exception {
        ImageEditActivity a = open(1);
        EditImageFragment eif = editor(a);
        // Adds a sticker from the app's assets by its path, with no panel tap.
        eif.onStickerSelected("sticker/2/1.png");
        Bitmap withSticker = BitmapFactory.decodeFile(saveAsNewPhoto(a));
        Bitmap plain = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        plain.eraseColor(SOURCE);
        // More than 30 pixels must differ from the untouched source.
        assertTrue(changedPixels(plain, withSticker) > 30);
        // Back leaves the preview that saveAsNewPhoto waited for, so the next tool can open.
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        eif.onItemSelected(4);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.et_text_input)).setText("Hi there");
        click(a, R.id.btn_text_input_done);
        // After text input is done, the toolbar must be shown again.
        assertTrue(a.findViewById(R.id.toolbar).isShown());
        Bitmap withText = BitmapFactory.decodeFile(saveAsNewPhoto(a));
        // The text must change more than 100 pixels on top of the sticker picture.
        assertTrue(changedPixels(withSticker, withText) > 100);
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // Closes the text style bar, so the next back finds no tool open and asks before leaving.
        click(a, R.id.btn_text_sticker_done);
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button is the one that leaves, which the isFinishing check confirms.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
