/*
 * Lets a row change its look while it is being dragged.
 */
package app.core;

/**
 * A row that FadeSwipeCallback picks up for a drag: told when the drag starts and when it ends.
 */
public interface SwipeableViewHolder {
    void onItemSelected();

    void onItemCleared();
}
