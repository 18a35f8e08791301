/*
 * Has one abstract method, so a lambda can serve as the callback.
 */
package app.core;

/** Told when the rating dialog closes, whichever button closed it. */
public interface RateDialogCallback {
    void onDialogClosed();
}
