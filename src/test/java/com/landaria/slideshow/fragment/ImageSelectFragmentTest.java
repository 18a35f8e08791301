/*
 * Drives the picture picker the way the main menu opens it, against four small JPEGs registered
 * with FakeMediaProvider. The setup writes p0..p3 into cache folders A and B, gives each a rising
 * date_added so p3 sorts newest, and clears the shared ProjectManager. The helpers open the picker
 * through MainActivity, lay out a list so a cell's view holder exists, click and drain the main
 * looper, and poll for a started activity. The tests cover choosing, removing and reordering
 * pictures, album filtering, the three-picture minimum, the background album load, and edit mode
 * handing one picture to the photo editor.
 */
package com.landaria.slideshow.fragment;

import com.landaria.slideshow.activity.MainActivity;

import android.Manifest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.slideshow.MyApplication;
import com.landaria.slideshow.activity.PreviewActivity;
import com.landaria.slideshow.libeditimage.ImageEditActivity;
import com.landaria.slideshow.model.ClipItem;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.util.TimedSticker;
import com.landaria.slideshow.videomaker.videoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.ProjectManager;
import app.core.StickerManager;
import app.core.SwipeListener;
import testutil.FakeMediaProvider;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectFragmentTest {
    /**
     * Application context shared by the provider inserts and the file writes.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Index i holds the path of p_i, so the tests can state expected clip orders as paths.get(i).
     */
    private final List<String> paths = new ArrayList<>();
    private AppCompatActivity activity;

    /** Pictures p0..p3 (p3 newest); p0..p2 in album "A", p3 in album "B". */
    @Before
    public void makePictures() throws Exception {
        // Registers the provider under the "media" authority so that MediaStore inserts and the
        // picker's queries both reach it; this must run before the inserts below.
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        for (int i = 0; i < 4; i++) {
            // p0..p2 go into folder A and p3 into folder B, matching the bucket values set further
            // down.
            File f = new File(ctx.getCacheDir(), (i < 3 ? "A" : "B") + "/p" + i + ".jpg");
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                // Writes real JPEG bytes so that anything decoding the file gets a valid 8x8
                // picture.
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues v = new ContentValues();
            v.put(MediaStore.Images.Media.DATA, f.getPath());
            // Bucket 1 holds p0..p2 and bucket 2 holds p3, which gives the folder list its two
            // albums.
            v.put(MediaStore.Images.Media.BUCKET_ID, i < 3 ? 1 : 2);
            v.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, i < 3 ? "A" : "B");
            // Rising seconds make p3 the newest, so with the picker listing newest first, grid
            // position 0 is p3, position 1 is p2, and so on.
            v.put(MediaStore.Images.Media.DATE_ADDED, 1700000000 + i);
            ctx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
            paths.add(f.getPath());
        }
        // ProjectManager is a process-wide singleton, so without this clear a test would see clips
        // left by the previous one.
        ProjectManager.getInstance().clear();
    }

    /**
     * Type 0 taps the create button and any other value taps the edit-photo button.
     */
    private RecyclerView open(int type) throws Exception {
        // the picker as the program opens it: the main menu's create or edit-photo button
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("key_open_home_fragment", true)).setup().get();
        activity.findViewById(type == 0 ? R.id.btn_create : R.id.btn_edit_image).performClick();
        // Runs the fragment transaction and any work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.rvImageAlbum);
        // The albums load off the main thread, so this polls up to 500 times at 10 ms (about 5 s)
        // and idles each time to let the posted result reach the adapter. If the grid is still
        // empty it is returned anyway and the caller's count check fails.
        for (int i = 0; i < 500 && grid.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return grid;
    }

    /**
     * Measuring and laying the list out at 1080x1920 creates view holders for the visible rows. A
     * position outside that area gives a null holder and a NullPointerException here.
     */
    private View cell(int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void click(View view) {
        view.performClick();
        // Drains the looper so that work posted by the click handler has run before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls for about 5 s and returns null if no activity was started;
     * fewerThanThreePicturesAreRefused depends on that null.
     */
    private Intent waitForStartedActivity() throws Exception {
        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void picksThreeOfFourPicturesAndOpensTheEditor() throws Exception {
        RecyclerView grid = open(ImageSelectFragment.SELECT_TYPE_DEFAULT);
        // The four pictures plus three placeholder cells make 7 items.
        assertEquals(4 + 3, grid.getAdapter().getItemCount()); // newest first, then 3 placeholders
        // Taps positions 0..3, which selects p3, p2, p1 and p0 in that order.
        for (int i = 0; i < 4; i++) click(cell(R.id.rvImageAlbum, i));
        // Positions 4..6 are placeholders, and the strip count of 4 below shows the tap on
        // position 5 added nothing.
        click(cell(R.id.rvImageAlbum, 5)); // a placeholder takes no tap
        // p3 was chosen first, so its badge reads "1".
        assertEquals("1", ((TextView) cell(R.id.rvImageAlbum, 0).findViewById(R.id.tv_count)).getText().toString());
        RecyclerView strip = activity.findViewById(R.id.rvSelectedImagesList);
        assertEquals(4, strip.getAdapter().getItemCount());
        // Strip position 3 is p0, the fourth one chosen; removing it leaves p3, p2, p1 before the
        // drag swaps the first two.
        click(cell(R.id.rvSelectedImagesList, 3).findViewById(R.id.iv_remove)); // p0 out
        ((SwipeListener) strip.getAdapter()).onItemMoved(0, 1); // drag p3 behind p2

        RecyclerView folders = activity.findViewById(R.id.rvFolder);
        // The folder list holds an all-pictures entry plus albums A and B.
        assertEquals(3, folders.getAdapter().getItemCount()); // All album, A, B
        // Position 2 is album B, so the grid shrinks to p3 alone, and no placeholders are added at
        // a count of 1.
        click(cell(R.id.rvFolder, 2));
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals("B", ((TextView) activity.findViewById(R.id.tv_folder_name)).getText().toString());

        // Pressing next must empty StickerManager, which the size check after the start proves.
        StickerManager.getInstance().add(new TimedSticker(null, 0, 1000, 0)); // left by an earlier project
        click(activity.findViewById(R.id.tv_next));
        Intent started = waitForStartedActivity();
        assertEquals(0, StickerManager.getInstance().getSize());
        assertEquals(PreviewActivity.class.getName(), started.getComponent().getClassName());
        List<String> project = new ArrayList<>();
        for (ClipItem clip : ProjectManager.getInstance().getClips()) project.add(clip.path);
        // After the removal the strip held p3, p2, p1, and moving 0 to 1 gives p2, p3, p1.
        assertEquals(Arrays.asList(paths.get(2), paths.get(3), paths.get(1)), project);
        // The default track lasts the 03:12 that the Music tab shows for it.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                new File(MediaUtils.getDownloadsFolder(ctx), "Default music1.mp3").getPath()).start();
        // ffprobe runs as an outside process and must be on the PATH; it prints the duration in
        // seconds, and 192 s is checked within 1 s.
        assertEquals(192, Double.parseDouble(new String(probe.getInputStream().readAllBytes()).trim()), 1);
        // Leaving the picker must also leave the video width at 1280.
        assertEquals(1280, MyApplication.videoWidth);
    }

    @Test
    public void albumsReachTheListOnTheMainThreadAndTheWholeCountIsColoured() throws Exception {
        // Holds AsyncTask background work until runAll, so the test decides when the album query
        // runs.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MainActivity.class).putExtra("key_open_home_fragment", true)).setup().get();
        click(activity.findViewById(R.id.btn_create));
        background.runAll(); // the pictures load; the result waits for the main thread
        RecyclerView folders = activity.findViewById(R.id.rvFolder);
        // The background work has finished, but its result is posted to the main looper, so the
        // folder list is still empty here.
        assertEquals(0, folders.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        // One idle delivers the result: the all-pictures entry plus albums A and B.
        assertEquals(3, folders.getAdapter().getItemCount());

        Spanned label = (Spanned) ((TextView) activity.findViewById(R.id.tvImageCount)).getText();
        ForegroundColorSpan count = label.getSpans(0, label.length(), ForegroundColorSpan.class)[0];
        // The first colour span must cover the whole "0/80" (none chosen of 80), not just a part
        // of it.
        assertEquals("0/80", label.subSequence(label.getSpanStart(count), label.getSpanEnd(count)).toString());
    }

    @Test
    public void fewerThanThreePicturesAreRefused() throws Exception {
        open(ImageSelectFragment.SELECT_TYPE_DEFAULT);
        click(cell(R.id.rvImageAlbum, 0));
        click(cell(R.id.rvImageAlbum, 1));
        // Only two pictures are chosen, one short of the three needed.
        click(activity.findViewById(R.id.tv_next));
        assertEquals(ctx.getString(R.string.must_select_two_more_image), ShadowToast.getTextOfLatestToast());
        assertNull(waitForStartedActivity());
        // A refused next must not put any clip into ProjectManager.
        assertEquals(0, ProjectManager.getInstance().getClipCount());
    }

    @Test
    public void editModeTapOpensThePhotoEditor() throws Exception {
        open(ImageSelectFragment.SELECT_TYPE_EDIT);
        // Position 1 is p2, since the grid lists newest first.
        click(cell(R.id.rvImageAlbum, 1));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageEditActivity.class.getName(), started.getComponent().getClassName());
        // The editor is opened with photo type 1.
        assertEquals(1, started.getIntExtra("com.libedit.edit.PHOTO_TYPE", 0));
        assertEquals(paths.get(2), started.getStringExtra("com.libedit.edit.KEY_PHOTO_PATH"));
    }
}
