/*
 * Holds two single-method listener types: one for when a timed action begins, one for when it
 * ends.
 */
package app.core;

/**
 * Callbacks at the start and at the end of a timed action (a ViewAnimator animation).
 */
public class DelayedAction {
    public interface OnStartListener {
        void onStart();
    }

    public interface OnStopListener {
        void onStop();
    }
}
