/*
 * Binds VideoModel rows held by SelectableSortedAdapter. The superclass does its own binding
 * first, then SimpleVideoListAdapter's shared binder fills the row. Taps go to the callback by
 * adapter position.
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

/**
 * The list of videos not yet selected in the multi-selection screen, kept sorted (newest first). A
 * tap reports the row's position.
 */
public class VideoListAdapter extends SelectableSortedAdapter<VideoModel, VideoListAdapter.Holder> {

    public interface Callback {
        void onClick(int position);
    }

    private final Context context;
    private final Callback callback;

    public VideoListAdapter(Context context, Callback callback) {
        super(VideoModel.class);
        this.context = context;
        this.callback = callback;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's stored context, not the parent's.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_video_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        SimpleVideoListAdapter.VideoListBinder.bind(context, holder.itemView, getItemAt(position));
    }

    /**
     * An inner class so the click handler can reach callback; the position is read at tap time
     * because inserts and removals shift rows.
     */
    class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> callback.onClick(getAdapterPosition()));
        }
    }
}
