/*
 * Binds the caller's list of videos to sortable rows and applies drag moves and swipes straight to
 * that list. The list passed in is the one the adapter keeps: onItemMoved and onItemSwiped change
 * it in place, notify the RecyclerView and then hand the same list to actionListener. Holders
 * start a drag through dragListener when their handle is pressed, and they dim while selected.
 */
package core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.slideshow.model.VideoModel;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.util.List;

import app.core.SwipeListener;
import app.core.SwipeableViewHolder;
import app.core.SimpleVideoListAdapter;

/**
 * The videos to join, in the caller's own list. Touching a row's handle starts a drag; a drag or a
 * swipe changes that list and the caller is told.
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.Holder> implements SwipeListener {

    public interface OnVideoActionListener {
        void onVideoListUpdated(List<VideoModel> videoList);
    }

    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Shared with the caller: every change here is seen by whoever else holds the list.
     */
    private final List<VideoModel> items;
    private final Context context;
    private final OnVideoActionListener actionListener;
    private final OnStartDragListener dragListener;

    public VideoListAdapter(List<VideoModel> items, Context context, OnVideoActionListener actionListener, OnStartDragListener dragListener) {
        this.items = items;
        this.context = context;
        this.actionListener = actionListener;
        this.dragListener = dragListener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_video_sort, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        SimpleVideoListAdapter.VideoListBinder.bind(context, holder.itemView, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Remove then insert at the target, for example [A, B, C] moved 0 to 2 gives [B, C] and
        // then [B, C, A].
        items.add(toPosition, items.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
        // Both listeners are called without a null check, so the adapter needs non-null ones.
        actionListener.onVideoListUpdated(items);
    }

    @Override
    public void onItemSwiped(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        actionListener.onVideoListUpdated(items);
    }

    class Holder extends RecyclerView.ViewHolder implements SwipeableViewHolder {
        @SuppressLint("ClickableViewAccessibility")
        Holder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.tv_drag).setOnTouchListener((v, event) -> {
                // A drag starts on the first touch of the handle; returning false lets the touch
                // still reach other handlers.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) dragListener.onStartDrag(this);
                return false;
            });
        }

        @Override
        public void onItemSelected() {
            // The row shows at 0.7 opacity while dragged or swiped, and onItemCleared restores
            // full opacity when the gesture ends.
            itemView.setAlpha(0.7f);
        }

        @Override
        public void onItemCleared() {
            itemView.setAlpha(1f);
        }
    }
}
