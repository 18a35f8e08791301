/*
 * Collects settings in a fluent chain and plays them as one AnimatorSet on start. withDefaults
 * adds the scale and fade animators; without it the set has nothing to play. The start and stop
 * listeners are read when the set begins and ends, not when start is called.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Builds and runs an animation of a view: withDefaults() zooms the view in from half its size
 * while it fades in.
 */
public class ViewAnimator {
    private final View view;
    private final AnimatorSet set = new AnimatorSet();
    /**
     * Milliseconds, applied to the set only inside start, so setDuration must come before it.
     */
    private long duration = 1000;
    private DelayedAction.OnStartListener startListener;
    private DelayedAction.OnStopListener stopListener;

    private ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    public ViewAnimator withDefaults() {
        set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, 0.5f, 1f),
                ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.5f, 1f),
                ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f));
        return this;
    }

    public ViewAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public ViewAnimator setOnStartListener(DelayedAction.OnStartListener listener) {
        this.startListener = listener;
        return this;
    }

    public ViewAnimator setOnStopListener(DelayedAction.OnStopListener listener) {
        this.stopListener = listener;
        return this;
    }

    public ViewAnimator start() {
        // AnimatorSet.setDuration overrides each child's duration, so all three animators run the
        // same length.
        set.setDuration(duration);
        // Each start call adds another listener to the same set.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (startListener != null) startListener.onStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (stopListener != null) stopListener.onStop();
            }
        });
        set.start();
        return this;
    }
}
