/*
 * Shows a caller-owned list of clips as thumbnails with a remove cross, and applies drag and swipe
 * callbacks to that list. Reordering is done here in place, while removal is only reported to
 * OnSelectedItemListener with the row's current position. The holder only scales the row up during
 * a drag and back afterwards.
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
import com.landaria.slideshow.model.ClipItem;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.util.Collections;
import java.util.List;

/**
 * The strip of picked pictures in play order: a long press drags one to another place, the cross
 * removes it.
 */
public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.Holder> implements SwipeListener {

    public interface OnSelectedItemListener {
        void onItemRemoved(int position);

        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    private final Context context;
    private final List<ClipItem> items;
    private final OnSelectedItemListener listener;

    public SelectedImageAdapter(Context context, List<ClipItem> items, OnSelectedItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_selected_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The placeholder shows until Glide finishes, and centerCrop fills the cell.
        Glide.with(context).load(items.get(position).path).placeholder(R.drawable.bg_pick_cell).centerCrop().into(holder.thumb);
        // Set on every bind, replacing the previous handler; the position is read when tapped, and
        // NO_POSITION, which a row has while it is being removed or before layout, is ignored.
        holder.remove.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION) listener.onItemRemoved(pos);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {
        // Negative positions, such as NO_POSITION, are dropped without touching the list.
        if (fromPosition < 0 || toPosition < 0) return;
        // Exchanges the two entries; a one-step drag from 1 to 2 on [A, B, C] gives [A, C, B].
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onItemSwiped(int position) {
        listener.onItemRemoved(position);
    }

    static class Holder extends RecyclerView.ViewHolder implements SwipeableViewHolder {
        final ImageView thumb;
        final View remove;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.iv_thumb);
            remove = view.findViewById(R.id.iv_remove);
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
        }
    }
}
