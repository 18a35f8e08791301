/*
 * Base for fragments that push other fragments into a container through the host activity's
 * support fragment manager. Each push goes on the back stack, tagged with the new fragment's class
 * name. Only TRANSITION_FADE and TRANSITION_SLIDE set animations; every other value commits with
 * none. onPause and onResume keep isPaused current, so the two safe variants can commit with state
 * loss allowed while paused. onViewCreated hands off to setupViews, where subclasses build their
 * UI through findView.
 */
package com.landaria.slideshow.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.landaria.slideshow.util.Logger;
import com.landaria.slideshow.videomaker.videoeditor.R;

public abstract class BaseNavigationFragment extends Fragment {

    /**
     * Transition codes taken by the add and replace methods. Only FADE and SLIDE are matched by
     * their switches, so NONE, ZOOM, FLIP, CROSS and unknown values add no animation.
     */
    public static final int
            TRANSITION_NONE = 0,
            TRANSITION_FADE = 1,
            TRANSITION_SLIDE = 2,
            TRANSITION_ZOOM = 3,
            TRANSITION_FLIP = 4,
            TRANSITION_CROSS = 5;

    /**
     * Host captured in onAttach and returned by getContext; nothing in this class resets it.
     */
    protected FragmentActivity activity = null;

    /**
     * Adds addFrag on top of the container's current content and records it on the back stack, so
     * back removes it again. commit throws IllegalStateException once the activity has saved its
     * state.
     */
    public void addFragment(Fragment addFrag, int containerID, int transition) {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        switch (transition) {
            case TRANSITION_FADE:
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
                        R.anim.fade_in, R.anim.fade_out);
                break;
            // This is the last case, so no break is needed. The four ids are enter, exit, and the
            // pop enter and pop exit played when going back.
            case TRANSITION_SLIDE:
                transaction.setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left,
                        R.anim.animation_left_to_right, R.anim.animation_right_to_left);
        }

        transaction.add(containerID, addFrag, addFrag.getClass().getName());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void replaceFragment(Fragment addFrag, int containerID, int transition) {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        switch (transition) {
            case TRANSITION_FADE:
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
                        R.anim.fade_in, R.anim.fade_out);
                break;
            case TRANSITION_SLIDE:
                transaction.setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left,
                        R.anim.animation_left_to_right, R.anim.animation_right_to_left);
        }

        transaction.replace(containerID, addFrag, addFrag.getClass().getName());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Prefers the activity kept from onAttach and falls back to the framework's context, which is
     * null while not attached.
     */
    @Override
    public Context getContext() {
        if (activity != null) {
            return activity;
        }
        return super.getContext();
    }

    /**
     * True between onPause and onResume; replaceFragmentSafely and addFragmentSafely read it to
     * pick the commit mode.
     */
    public boolean isPaused = false;

    public void replaceFragmentSafely(Fragment addFrag, int containerID, int transition) {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        switch (transition) {
            case TRANSITION_FADE:
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
                        R.anim.fade_in, R.anim.fade_out);
                break;
            case TRANSITION_SLIDE:
                transaction.setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left,
                        R.anim.animation_left_to_right, R.anim.animation_right_to_left);
        }

        transaction.replace(containerID, addFrag, addFrag.getClass().getName());
        transaction.addToBackStack(null);

        // While paused, commitAllowingStateLoss avoids the exception commit raises after state is
        // saved, at the cost that the change can be lost if the activity is recreated.
        try {
            if (isPaused) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, retries through replaceFragment, which builds a fresh transaction with
            // the same transition and commits normally.
            replaceFragment(addFrag, containerID, transition);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means the host must be a FragmentActivity; any other host makes attaching throw
        // ClassCastException.
        activity = (FragmentActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // setupViews runs here, after onCreateView has returned a view, so subclasses can rely on
        // findView inside it.
        super.onViewCreated(getView(), savedInstanceState);

        setupViews();
    }

    public abstract void setupViews();

    /**
     * popBackStack throws IllegalStateException once the activity has saved its state; that case
     * is logged and the pop is dropped.
     */
    public void popBackSafely() {
        try {
            requireActivity().getSupportFragmentManager().popBackStack();
        } catch (IllegalStateException e) {
            Logger.warn("xxx backPressed failed");
            e.printStackTrace();
        }
    }

    /**
     * Needs a created view: getView is null before onCreateView returns one and after the view is
     * destroyed, so calls made then throw NullPointerException.
     */
    public <T extends View> T findView(@IdRes int resId) {
        return getView().findViewById(resId);
    }

    public void addFragmentSafely(Fragment addFrag, int containerID, int transition) {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        switch (transition) {
            case TRANSITION_FADE:
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out,
                        R.anim.fade_in, R.anim.fade_out);
                break;
            case TRANSITION_SLIDE:
                transaction.setCustomAnimations(R.anim.animation_left_to_right, R.anim.animation_right_to_left,
                        R.anim.animation_left_to_right, R.anim.animation_right_to_left);
        }

        transaction.add(containerID, addFrag, addFrag.getClass().getName());

        transaction.addToBackStack(null);
        try {
            if (isPaused) {
                transaction.commitAllowingStateLoss();
            } else {
                transaction.commit();
            }
        } catch (Exception e) {
            // The fallback adds again through addFragment, with no animation and a normal commit.
            addFragment(addFrag, containerID, TRANSITION_NONE);
            e.printStackTrace();
        }

    }
}
