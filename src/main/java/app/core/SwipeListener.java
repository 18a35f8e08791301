/*
 * Callbacks for a drag from one position to another and a swipe of one.
 */
package app.core;

/**
 * Told by FadeSwipeCallback when a row of a reorderable list is dragged onto another or swiped.
 */
public interface SwipeListener {
    void onItemMoved(int fromPosition, int toPosition);

    void onItemSwiped(int position);
}
