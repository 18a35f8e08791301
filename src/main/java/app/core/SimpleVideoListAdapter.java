/*
 * Shows VideoModels in item_video_row rows and forwards taps and long presses to
 * OnVideoItemClickListener by adapter position. The checkable flag, fixed at construction, picks
 * which click callback a tap uses, and a long press always goes to onItemLongClick.
 * VideoListBinder holds the row-filling code as a static helper, so SelectedVideoAdapter renders
 * the same layout.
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
import com.landaria.slideshow.model.VideoModel;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.io.File;
import java.util.List;

/**
 * A plain list of videos (thumbnail, name, length) that reports taps by position. When checkable,
 * a tap reports onItemChecked instead of onItemClick.
 */
public class SimpleVideoListAdapter extends RecyclerView.Adapter<SimpleVideoListAdapter.Holder> {

    public interface OnVideoItemClickListener {
        void onItemClick(int position);

        void onItemChecked(int position);

        boolean onItemLongClick(int position);
    }

    private List<VideoModel> items;
    private final OnVideoItemClickListener listener;
    private final Context context;
    private final boolean checkable;

    public SimpleVideoListAdapter(List<VideoModel> items, OnVideoItemClickListener listener, Context context, boolean checkable) {
        this.items = items;
        this.listener = listener;
        this.context = context;
        this.checkable = checkable;
    }

    public void setVideos(List<VideoModel> videos) {
        // Keeps the given list by reference; changes made to it later appear only after another
        // notify.
        items = videos;
        // Rebinds every row without per-item animations.
        notifyDataSetChanged();
    }

    public void updateItems(List<VideoModel> videos) {
        // Same effect as setVideos.
        setVideos(videos);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_video_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        VideoListBinder.bind(context, holder.itemView, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
            // The position is read at tap time, so it follows later inserts and removals.
            itemView.setOnClickListener(v -> {
                if (checkable) {
                    listener.onItemChecked(getAdapterPosition());
                } else {
                    listener.onItemClick(getAdapterPosition());
                }
            });
            // Returning true consumes the long press, so no click is delivered after it.
            itemView.setOnLongClickListener(v -> listener.onItemLongClick(getAdapterPosition()));
        }
    }

    /** Fills a video row (item_video_row): thumbnail, name and length. */
    public static class VideoListBinder {
        public static void bind(Context context, View row, VideoModel video) {
            // Views are looked up on every call rather than cached, so any row inflated from
            // item_video_row can be passed in.
            Glide.with(context).load(new File(video.getPath())).centerCrop().into((ImageView) row.findViewById(R.id.iv_thumb));
            ((TextView) row.findViewById(R.id.tv_name)).setText(video.getName());
            ((TextView) row.findViewById(R.id.tv_duration)).setText(MediaUtils.formatDuration(video.getDuration()));
        }
    }
}
