/*
 * Adapter for the editor's photo strip over the host's ClipItem list. Taps on a row's picture,
 * remove button and add button, and a touch down on its drag handle, become TimelineItemListener
 * calls that carry the row's position at tap time. The adapter also serves as the SwipeListener: a
 * move swaps the two items in the shared list itself and renumbers both rows, while a swipe goes
 * to the host as a removal. When the host removes an item, it reports that through removeItem so
 * later rows are renumbered.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.landaria.slideshow.model.ClipItem;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.util.Collections;
import java.util.List;

/**
 * The slideshow's photos in a row: each shows its picture and number, with buttons to edit it,
 * remove it and add pictures after it, and a handle to drag it elsewhere. The list is the host's
 * own list: the host changes it and tells the adapter.
 */
public class PhotoTimelineAdapter extends RecyclerView.Adapter<PhotoTimelineAdapter.Holder> implements SwipeListener {
    public interface TimelineItemListener {
        /** Add pictures after this position. */
        void onItemSelected(int position);

        /** The list was reordered; the moved row is now at position. */
        void onScrollToItem(int position);

        void onItemRemove(int position);

        void scrollTo(int position);

        /** Edit the picture at this position in the photo editor. */
        void onEditItem(int position);

        void onStartDrag(RecyclerView.ViewHolder holder);
    }

    /**
     * Shared with the host; onItemMoved is the only place where the adapter itself changes the
     * list.
     */
    private final List<ClipItem> items;
    private final Context context;
    private final TimelineItemListener listener;

    public PhotoTimelineAdapter(List<ClipItem> items, Context context, TimelineItemListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_timeline, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Glide.with(context).load(items.get(position).path).into(holder.image);
        // Numbers are 1-based and come from the position, so any change in order means the
        // affected rows must be rebound.
        holder.number.setText(String.valueOf(position + 1));
        holder.image.setOnClickListener(v -> listener.onEditItem(holder.getAdapterPosition()));
        holder.remove.setOnClickListener(v -> listener.onItemRemove(holder.getAdapterPosition()));
        holder.add.setOnClickListener(v -> listener.onItemSelected(holder.getAdapterPosition()));
        holder.drag.setOnTouchListener((v, event) -> {
            // The drag starts on touch down only; returning false lets the touch go on to other
            // handlers.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) listener.onStartDrag(holder);
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** The row at position was taken out of the list. */
    public void removeItem(int position) {
        // Expects the host to have removed the item already. The range change rebinds every later
        // row so its number drops by one: with 5 photos and index 2 removed, the list has 4 left,
        // and indexes 2 and 3 rebind to show 3 and 4.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, items.size() - position);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void updateItem(int position) {
        notifyItemChanged(position);
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // A swap matches notifyItemMoved only when the two positions are next to each other, so
        // callers must report moves one step at a time.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // The two rows keep their holders (a payload) and only show their new numbers.
        notifyItemChanged(fromPosition, "number");
        notifyItemChanged(toPosition, "number");
        listener.onScrollToItem(toPosition);
    }

    @Override
    public void onItemSwiped(int position) {
        // The adapter leaves the list alone here; the host must remove the item and then notify
        // the adapter.
        listener.onItemRemove(position);
    }

    static class Holder extends RecyclerView.ViewHolder implements SwipeableViewHolder {
        final ImageView image;
        final TextView number;
        final View remove, add, drag;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_timeline);
            number = view.findViewById(R.id.tv_timeline_number);
            remove = view.findViewById(R.id.btn_timeline_remove);
            add = view.findViewById(R.id.btn_timeline_add);
            drag = view.findViewById(R.id.iv_timeline_drag);
        }

        @Override
        public void onItemSelected() {
            // Marks the row as selected so its selected-state look shows; onItemCleared undoes it.
            itemView.setSelected(true);
        }

        @Override
        public void onItemCleared() {
            itemView.setSelected(false);
        }
    }
}
