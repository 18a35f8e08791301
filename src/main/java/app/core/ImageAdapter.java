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

import java.io.File;
import java.util.List;

/**
 * The picker grid: one cell per picture (ClipItem, with the number of times it is selected) or per
 * video (MediaItem, with its length). The list is the caller's; it notifies after changing it.
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.Holder> {

    public interface ImageItemListener {
        void onVideoItemClick(MediaItem item, int position);
    }

    public interface OnImageClickListener {
        void onImageClicked(int position);
    }

    private final Context context;
    private final List<? extends ClipBase> items;
    private ImageItemListener videoListener;
    private OnImageClickListener imageListener;

    public ImageAdapter(Context context, List<MediaItem> videos, ImageItemListener listener) {
        this.context = context;
        this.items = videos;
        this.videoListener = listener;
    }

    public ImageAdapter(Context context, List<ClipItem> images, OnImageClickListener listener) {
        this.context = context;
        this.items = images;
        this.imageListener = listener;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_image_grid, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ClipBase item = items.get(position);
        Glide.with(context).load(new File(item.path)).centerCrop().into(holder.thumb);
        if (item instanceof MediaItem) {
            holder.duration.setVisibility(View.VISIBLE);
            holder.duration.setText(MediaUtils.formatDuration(item.duration));
            holder.count.setVisibility(View.GONE);
        } else {
            int count = ((ClipItem) item).selectCount;
            holder.duration.setVisibility(View.GONE);
            holder.count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            holder.count.setText(String.valueOf(count));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView duration;
        final TextView count;

        Holder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.iv_thumb);
            duration = itemView.findViewById(R.id.tv_duration);
            count = itemView.findViewById(R.id.tv_count);
            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                if (videoListener != null) {
                    videoListener.onVideoItemClick((MediaItem) items.get(position), position);
                } else if (imageListener != null) {
                    imageListener.onImageClicked(position);
                }
            });
        }
    }
}
