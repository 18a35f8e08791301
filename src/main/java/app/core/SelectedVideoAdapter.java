/*
 * Implements MultiSelectAdapter's item operations on a private list that starts empty, notifying
 * the RecyclerView of each single change. addItem always appends and may also put the item into
 * the base class's hidden set. Rows are filled by SimpleVideoListAdapter.VideoListBinder after the
 * base binding, and a tap passes the row's current position to VideoListAdapter.Callback.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.slideshow.model.VideoModel;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The selected videos of the multi-selection screen, in the order they were selected. A tap
 * reports the row's position.
 */
public class SelectedVideoAdapter extends MultiSelectAdapter<VideoModel, SelectedVideoAdapter.Holder> {
    private final Context context;
    private final VideoListAdapter.Callback callback;
    private final List<VideoModel> items = new ArrayList<>();

    public SelectedVideoAdapter(Context context, VideoListAdapter.Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void addVideo(VideoModel video, boolean hide) {
        // The position addItem returns is dropped here.
        addItem(video, hide);
    }

    @Override
    public int addItem(VideoModel item, boolean hide) {
        items.add(item);
        // The appended item is last, so with two items already present the new one is at 2.
        int position = items.size() - 1;
        notifyItemInserted(position);
        if (hide) getHiddenItems().add(item);
        return position;
    }

    @Override
    public int getItemPosition(VideoModel item) {
        // Matches by equals and returns the first hit, or -1 when the video is absent.
        return items.indexOf(item);
    }

    /** Removes the video at the position and returns it. */
    @Override
    public VideoModel removeItemAt(int position) {
        VideoModel item = items.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    @Override
    public VideoModel getItemAt(int index) {
        return items.get(index);
    }

    @Override
    public void setItems(List<? extends VideoModel> list) {
        // Appends to the current items rather than replacing them, so passing the same three
        // videos twice gives six rows.
        items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_video_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        SimpleVideoListAdapter.VideoListBinder.bind(context, holder.itemView, items.get(position));
    }

    class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
            // getAdapterPosition is read at tap time, so it reflects inserts and removals made
            // since binding.
            itemView.setOnClickListener(v -> callback.onClick(getAdapterPosition()));
        }
    }
}
