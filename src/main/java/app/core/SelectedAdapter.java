/*
 * Binds thumbnails from a list owned by the caller and turns drag and swipe callbacks into edits.
 * Moves reorder that list here, while removals, by swipe or by the remove button, are only
 * reported to SelectedListener by position; the adapter never deletes an item itself. The holder
 * enlarges a row while it is dragged and tells the listener when the drag ends.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.landaria.slideshow.model.MediaItem;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.io.File;
import java.util.List;

/**
 * The strip of videos chosen for merging, in merge order. A long press drags a video to another
 * place (the caller's list is reordered too); the remove button drops it.
 */
public class SelectedAdapter extends RecyclerView.Adapter<SelectedAdapter.Holder> implements SwipeListener {

    public interface SelectedListener {
        void onItemClear(RecyclerView.ViewHolder viewHolder);

        void onSelectedItemRemoved(int position);
    }

    private final Context context;
    private final List<MediaItem> items;
    private final SelectedListener listener;

    public SelectedAdapter(Context context, List<MediaItem> items, SelectedListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_selected_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Glide cancels an earlier load into the same ImageView, so a recycled row ends up with
        // this item's thumbnail.
        Glide.with(context).load(new File(items.get(position).path)).centerCrop().into(holder.thumb);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Remove-then-insert shifts the items in between, which is the move notifyItemMoved
        // describes: moving 0 to 2 in [A, B, C, D] gives [B, C, A, D].
        items.add(toPosition, items.remove(fromPosition));
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemSwiped(int position) {
        listener.onSelectedItemRemoved(position);
    }

    /**
     * Not static, so the click handler can reach the adapter's listener.
     */
    class Holder extends RecyclerView.ViewHolder implements SwipeableViewHolder {
        final ImageView thumb;

        Holder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.iv_thumb);
            // The position is read at click time rather than at bind time, so it follows earlier
            // moves.
            itemView.findViewById(R.id.iv_remove).setOnClickListener(v -> listener.onSelectedItemRemoved(getAdapterPosition()));
        }

        @Override
        public void onItemSelected() {
            itemView.setScaleX(1.1f);
            itemView.setScaleY(1.1f);
        }

        @Override
        public void onItemCleared() {
            itemView.setScaleX(1f);
            itemView.setScaleY(1f);
            listener.onItemClear(this);
        }
    }
}
