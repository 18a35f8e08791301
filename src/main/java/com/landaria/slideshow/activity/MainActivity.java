/*
 * Starts the app with either the splash or the main menu in one container, and sends Back through
 * whichever fragment is on top. The first fragment is added only on a fresh start. After a
 * recreation the fragment manager restores its own stack. Back is ignored while the splash is on
 * top. It goes to a BaseNavigationFragment when the back stack is non-empty, and otherwise to the
 * default activity handling.
 */
package com.landaria.slideshow.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.landaria.slideshow.fragment.BaseNavigationFragment;
import com.landaria.slideshow.fragment.MainMenuFragment;
import com.landaria.slideshow.fragment.SplashFragment;
import com.landaria.slideshow.videomaker.videoeditor.R;

/**
 * The launcher: the splash first, then the main menu. A restart with key_open_home_fragment opens
 * the main menu at once.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Skipping this on a restore keeps a second first fragment from being stacked over the
        // restored one.
        if (savedInstanceState == null) {
            Fragment first = getIntent().getBooleanExtra("key_open_home_fragment", false)
                    ? MainMenuFragment.newInstance() : SplashFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.main_container, first).commit();
        }
    }

    public void setBottomBarVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden bar gives its space back to the container.
        findViewById(R.id.bottom_bar).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment top = fm.findFragmentById(R.id.main_container);
        if (top instanceof SplashFragment) {
            // While the splash shows, Back neither closes the activity nor pops anything.
            return;
        }
        // With an empty back stack the default handling runs, even when a navigation fragment is
        // on top.
        if (fm.getBackStackEntryCount() > 0 && top instanceof BaseNavigationFragment) {
            ((BaseNavigationFragment) top).popBackSafely();
        } else {
            super.onBackPressed();
        }
    }
}
