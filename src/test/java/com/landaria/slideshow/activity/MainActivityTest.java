/*
 * Drives MainActivity under Robolectric from a cold launch, through the splash, to the main menu,
 * and from a home restart straight to the menu, then checks where each menu button leads. The
 * helpers share one pattern. home() builds a fresh, fully set-up activity with the
 * key_open_home_fragment extra. A click is made, idle() runs the main looper's pending work, and
 * top() reads whichever fragment now fills main_container. Native graphics mode lets the first
 * test draw the window into real pixels for its PNG.
 */
package com.landaria.slideshow.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.landaria.slideshow.fragment.ImageSelectFragment;
import com.landaria.slideshow.fragment.MainMenuFragment;
import com.landaria.slideshow.fragment.SplashFragment;
import com.landaria.slideshow.videoeditor.activity.VideoEditorActivity;
import com.landaria.slideshow.videomaker.videoeditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.core.StudioHost;

/**
 * The start: the launcher activity, its splash and the main menu with each of its buttons. The
 * first test is also the README's start command: it writes target/program-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Runs the main looper's tasks that are due at the current clock time, without moving the
     * clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Fragment top(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Each call builds a new activity, so one click's result never carries into the next check;
     * the extra makes it open on the menu at once.
     */
    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                        .putExtra("key_open_home_fragment", true)).setup().get();
    }

    @Test
    public void startReachesTheMenuPastTheSplash() throws Exception {
        // Stops short of visible(), so the window isn't shown yet and the splash stays on top.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class)
                .create().start().postCreate(null).resume();
        MainActivity a = c.get();
        assertTrue(top(a) instanceof SplashFragment);
        // Back while the splash shows changes nothing: the splash is still the top fragment.
        a.onBackPressed();
        assertTrue(top(a) instanceof SplashFragment);
        // showing the window runs the splash's 2 s zoom; the ads stand-in reports no ad
        c.visible();
        // Once the window shows, 500 ms of looper time is enough here to reach the menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(top(a) instanceof MainMenuFragment);

        // Draws the decor view at its laid-out size into an ARGB bitmap and saves it as a lossless
        // PNG; a non-zero file length proves something was written.
        View screen = a.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File("target/program-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertTrue(png.length() > 0);
    }

    @Test
    public void homeRestartOpensTheMenuAtOnce() {
        assertTrue(top(home()) instanceof MainMenuFragment);
    }

    @Test
    public void eachMenuButtonReachesItsScreen() {
        // Granting storage access up front lets the picker buttons go straight to their screen
        // instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Pairs of a button id and the key_select_type its ImageSelectFragment must carry:
        // btn_create gives 0 and btn_edit_image gives 2.
        int[] pickers = {R.id.btn_create, 0, R.id.btn_edit_image, 2};
        for (int i = 0; i < pickers.length; i += 2) {
            MainActivity a = home();
            a.findViewById(pickers[i]).performClick();
            idle();
            assertTrue(top(a) instanceof ImageSelectFragment);
            assertEquals(pickers[i + 1], top(a).getArguments().getInt("key_select_type"));
        }

        MainActivity a = home();
        a.findViewById(R.id.btn_studio).performClick();
        idle();
        assertTrue(top(a) instanceof StudioHost);

        // Pairs of a tool button and the ToolType that must ride in extra_tool_type. These buttons
        // launch VideoEditorActivity instead of swapping a fragment, so the check reads the
        // started intent.
        Object[] tools = {R.id.btn_trim_video, VideoEditorActivity.ToolType.TRIM,
                R.id.btn_speed_video, VideoEditorActivity.ToolType.SPEED,
                R.id.btn_merge_video, VideoEditorActivity.ToolType.MERGE};
        for (int i = 0; i < tools.length; i += 2) {
            a = home();
            a.findViewById((Integer) tools[i]).performClick();
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(VideoEditorActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(tools[i + 1], started.getSerializableExtra("extra_tool_type"));
        }

        a = home();
        // The ad button leaves the menu fragment on top.
        a.findViewById(R.id.btn_ad).performClick();
        idle();
        assertTrue(top(a) instanceof MainMenuFragment);
    }

    @Test
    public void aDeniedPermissionLeavesTheMenuAsItWas() {
        // This test grants no permission, so the create button has to ask first.
        MainActivity a = home();
        Fragment menu = top(a);
        a.findViewById(R.id.btn_create).performClick();
        idle();
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked[0]);
        // Hands the denial straight to the menu fragment, with request code 101 and one denied
        // result.
        menu.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // The same menu instance is still on top, and no ImageSelectFragment was added under its
        // class-name tag.
        assertTrue(top(a) == menu);
        assertNull(a.getSupportFragmentManager().findFragmentByTag(ImageSelectFragment.class.getName()));
    }
}
