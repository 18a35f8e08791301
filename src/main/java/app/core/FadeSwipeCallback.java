/*
 * Handles drag-to-reorder for a RecyclerView through ItemTouchHelper. Moves between rows of the
 * same view type are reported to the SwipeListener, swipes are reported with the adapter position,
 * and a row fades as it is swiped. Selection and release are passed to the view holder, which must
 * be a SwipeableViewHolder or the casts in onSelectedChanged and clearView throw
 * ClassCastException. Any alpha changed during a swipe is set back to full in clearView.
 */
package app.core;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class FadeSwipeCallback extends ItemTouchHelper.Callback {

    public static final float FULL_ALPHA = 1.0f;
    private final SwipeListener listener;

    public FadeSwipeCallback(SwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    /**
     * Refuses a move onto a row of another view type; returning true tells ItemTouchHelper that
     * the move between the two adapter positions was accepted.
     */
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        if (viewHolder.getItemViewType() != target.getItemViewType()) {
            return false;
        }

        listener.onItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            View itemView = viewHolder.itemView;
            // Opacity falls linearly with horizontal travel, and abs makes both directions count
            // alike: on a 400 px row, a dX of -100 gives 1 - 100/400 = 0.75, and a full row width
            // gives 0.
            final float alpha = FULL_ALPHA - Math.abs(dX) / (float) itemView.getWidth();
            itemView.setAlpha(alpha);
        }
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Dragging is allowed in all four directions, while the swipe mask passed to
        // makeMovementFlags is zero.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0);
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        listener.onItemSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Undoes the fade from onChildDraw, since a recycled view would otherwise keep a partial
        // alpha.
        viewHolder.itemView.setAlpha(FULL_ALPHA);
        ((SwipeableViewHolder) viewHolder).onItemCleared();
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only non-idle states, drag or swipe starting, notify the holder; release is handled in
        // clearView.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            ((SwipeableViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

}
