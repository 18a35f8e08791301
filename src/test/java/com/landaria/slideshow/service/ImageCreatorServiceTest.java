/*
 * Runs ImageCreatorService on three solid-colour photos and checks the transition frames it writes
 * and registers. render loads the clips into ProjectManager, sets the output size through
 * MyApplication's static fields, picks theme index 0, and calls onHandleIntent on its own thread,
 * waiting up to a minute for it to end. The first test checks per-pair frame counts, paths, the
 * broadcast and pixel colours through the masks; the second puts a plain file where the frame
 * folder goes and expects a failure broadcast with no frames registered.
 */
package com.landaria.slideshow.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.landaria.slideshow.MyApplication;
import com.landaria.slideshow.model.ClipItem;
import com.landaria.slideshow.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.core.ProjectManager;
import app.core.ThemeManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCreatorServiceTest {

    /** Renders three 80x60 photos (red, green, blue) at 64x48 with theme "Mixed" and waits for the end. */
    private static void render() throws Exception {
        MyApplication app = MyApplication.getInstance();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        List<ClipItem> clips = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
            b.eraseColor(colors[i]);
            // The files are named p0..p2 in red, green, blue order, so pair 0 is red to green and
            // pair 1 is green to blue.
            File f = new File(app.getCacheDir(), "p" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(f)) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            clips.add(new ClipItem(i, f.getPath()));
        }
        ProjectManager.getInstance().setClips(clips);
        // The service reads the output size from these static fields, and 64x48 keeps the render
        // short.
        MyApplication.videoWidth = 64;
        MyApplication.videoHeight = 48;
        // Theme index 0 is the theme whose masks the first test checks.
        ThemeManager.getInstance(app).setThemeIndex(0, app);
        Intent intent = new Intent(app, ImageCreatorService.class)
                .putExtra("selected_theme", ThemeManager.getInstance(app).getCurrentTheme(app).toString());
        // The service is only created; onHandleIntent is called by hand on a worker thread and
        // joined for up to 60 s. The final idle delivers the broadcasts it sent.
        ImageCreatorService service = Robolectric.buildIntentService(ImageCreatorService.class, intent).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        worker.join(60000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Theme "Mixed": pair 0 fades (a drawing mask), pair 1 opens a circle (a shape mask). */
    @Test
    public void rendersFiftyFramesPerPairThroughTheThemeMasks() throws Exception {
        render();
        MyApplication app = MyApplication.getInstance();
        // Two pairs at 50 slots each give 100 ready frames.
        assertEquals(100, app.getReadyCount());
        // The preference key is matched exactly as written, including its leading space.
        File folder = new File(PreferenceUtils.getString(app, " pref_last_folder_render"));
        // Only 22 files are written per pair folder, although each pair takes 50 slots in the path
        // list.
        assertEquals(22, new File(folder, "0").list().length);
        assertEquals(22, new File(folder, "1").list().length);
        // Pair 0's first file sits at index 14 and pair 1's at index 50, so each pair spans 50
        // slots.
        assertEquals(new File(folder, "0/img00.jpg").getPath(), app.getImagePaths().get(14));
        assertEquals(new File(folder, "1/img00.jpg").getPath(), app.getImagePaths().get(50));
        assertEquals("ISlideshowMakeraction_change_theme",
                shadowOf(app).getBroadcastIntents().get(0).getAction());

        Bitmap first = BitmapFactory.decodeFile(folder + "/0/img00.jpg");
        Bitmap last = BitmapFactory.decodeFile(folder + "/0/img21.jpg");
        Bitmap circle = BitmapFactory.decodeFile(folder + "/1/img10.jpg");
        assertEquals(64, first.getWidth());
        // The first frame of pair 0 shows red at the centre and its last frame shows green,
        // proving the fade runs from one photo to the next.
        assertTrue(Color.red(first.getPixel(32, 24)) > 200);
        assertTrue(Color.green(last.getPixel(32, 24)) > 200);
        // Midway through pair 1 the circle shows blue at the centre while the corner pixel is
        // still the green photo.
        assertTrue(Color.blue(circle.getPixel(32, 24)) > 200);
        assertTrue(Color.green(circle.getPixel(1, 1)) > 200);
    }

    /** A file where the frame folder belongs: no frame can be written, so none is registered and the run fails. */
    @Test
    public void aFrameThatCannotBeWrittenStopsTheRun() throws Exception {
        MyApplication app = MyApplication.getInstance();
        // The folder where the service writes its frames.
        File folder = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "ISlideshowMaker");
        for (File f : folder.listFiles()) assertTrue(f.getPath(), f.delete());
        // Replaces the folder with a plain file of the same name, so frames can no longer be
        // written beneath it.
        assertTrue(folder.delete() && folder.createNewFile());
        render();
        // Nothing is registered, and the first broadcast is the failure action.
        assertEquals(0, app.getReadyCount());
        assertEquals("ISlideshowMakeraction_create_image_failed_v2",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}
