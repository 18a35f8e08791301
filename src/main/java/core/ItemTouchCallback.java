/*
 * Only the movement flags differ from FadeSwipeCallback: dragging is fixed to up and down, and
 * swiping uses the flags given at construction, such as ItemTouchHelper.LEFT |
 * ItemTouchHelper.RIGHT.
 */
package core;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.core.FadeSwipeCallback;
import app.core.SwipeListener;

/**
 * FadeSwipeCallback for a vertical list: rows are dragged up and down, and swiped in the given
 * directions (0: not at all).
 */
public class ItemTouchCallback extends FadeSwipeCallback {
    private final int swipeFlags;

    public ItemTouchCallback(SwipeListener listener, int swipeFlags) {
        super(listener);
        this.swipeFlags = swipeFlags;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Every row gets the same flags, so no row is excluded from dragging or swiping.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, swipeFlags);
    }
}
