/*
 * Fixes the creation order for its subclasses: the layout is set before initViews so views can be
 * found there. showFragment stacks a fragment over a container with an animation picked from the
 * transition code.
 */
package com.landaria.slideshow.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.landaria.slideshow.fragment.BaseNavigationFragment;
import com.landaria.slideshow.videomaker.videoeditor.R;

/**
 * Base of the app's activities: shows getLayoutResId(), then lets the subclass bind its views in
 * initViews().
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        initViews();
    }

    protected abstract int getLayoutResId();

    public abstract void initViews();

    /**
     * Adds the fragment over the container and puts it on the back stack. The transition takes
     * BaseNavigationFragment's TRANSITION_* values.
     */
    public void showFragment(Fragment fragment, int containerId, int transition) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // FADE and ZOOM share the fade pair; any other value adds the fragment without animation.
        if (transition == BaseNavigationFragment.TRANSITION_FADE || transition == BaseNavigationFragment.TRANSITION_ZOOM) {
            // The third and fourth animations play when the back stack pops this entry.
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
        } else if (transition == BaseNavigationFragment.TRANSITION_SLIDE) {
            transaction.setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left,
                    R.anim.animation_left_to_right, R.anim.animation_right_to_left);
        }
        // add, not replace, so the fragment underneath stays attached; the class name becomes the
        // tag.
        transaction.add(containerId, fragment, fragment.getClass().getName());
        transaction.addToBackStack(null);
        // commit is scheduled, not run at once, so the fragment's views do not exist when this
        // returns.
        transaction.commit();
    }
}
