/*
 * RecyclerView adapter over either picked pictures (ClipItem) or videos (MediaItem), chosen by the
 * constructor used. The constructor also decides which of the two listeners is set, and clicks go
 * only to that one. Each bind resets the row's visibility, click handler and badges before filling
 * them, because a recycled holder keeps whatever the last item set. Placeholder pictures stay in
 * the list so grid positions hold, but they are hidden and take no taps.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.landaria.slideshow.model.ClipBase;
import com.landaria.slideshow.model.ClipItem;
import com.landaria.slideshow.model.MediaItem;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.util.List;

/**
 * The grid of a picker: pictures (with the number of times each is selected) or videos (with
 * their length). Placeholder pictures fill the end of the grid and take no taps.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> {

    public interface OnImageClickListener {
        void onImageClicked(int position);
    }

    public interface ImageItemListener {
        void onVideoItemClick(MediaItem item, int position);
    }

    private final Context context;
    private final List<? extends ClipBase> items;
    private OnImageClickListener imageListener;
    private ImageItemListener videoListener;

    /**
     * The list is kept, not copied; after changing it, the caller calls notifyDataChanged.
     */
    public ImageAdapter(Context context, List<ClipItem> images, OnImageClickListener listener) {
        this.context = context;
        this.items = images;
        this.imageListener = listener;
    }

    public ImageAdapter(Context context, List<MediaItem> videos, ImageItemListener listener) {
        this.context = context;
        this.items = videos;
        this.videoListener = listener;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ClipBase item = items.get(position);
        // Only a ClipItem can be a placeholder; video rows never are.
        boolean placeholder = item instanceof ClipItem && ((ClipItem) item).isPlaceholder;
        // INVISIBLE rather than GONE keeps the cell's space, so the grid does not shift.
        holder.itemView.setVisibility(placeholder ? View.INVISIBLE : View.VISIBLE);
        // Reads the holder's position at click time, because the position bound here goes stale
        // after moves or removals.
        holder.itemView.setOnClickListener(placeholder ? null : v -> onItemClicked(holder.getAdapterPosition()));
        // Both badges start hidden on every bind, so a recycled cell never shows the previous
        // item's count or length.
        holder.count.setVisibility(View.GONE);
        holder.duration.setVisibility(View.GONE);
        if (placeholder) return;
        Glide.with(context).load(item.path).placeholder(R.drawable.bg_pick_cell).centerCrop().into(holder.thumb);
        if (item instanceof ClipItem) {
            int count = ((ClipItem) item).selectCount;
            // A count of 0 leaves the badge hidden; a picture chosen twice shows "2".
            if (count > 0) {
                holder.count.setText(String.valueOf(count));
                holder.count.setVisibility(View.VISIBLE);
            }
        } else {
            holder.duration.setText(MediaUtils.formatDuration(item.duration));
            holder.duration.setVisibility(View.VISIBLE);
        }
    }

    private void onItemClicked(int position) {
        // NO_POSITION means the row is being removed or is not laid out yet, so the tap is
        // ignored.
        if (position == RecyclerView.NO_POSITION) return;
        if (imageListener != null) {
            imageListener.onImageClicked(position);
        } else if (videoListener != null) {
            // The cast holds because videoListener is only set by the constructor that takes
            // MediaItem.
            videoListener.onVideoItemClick((MediaItem) items.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView count;
        final TextView duration;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.iv_thumb);
            count = view.findViewById(R.id.tv_count);
            duration = view.findViewById(R.id.tv_duration);
        }
    }
}
