/*
 * Keeps two lists: items is what is shown and source is what filter searches. setSourceList sets
 * both and redraws, while updateItems swaps only source, so the shown rows stay until the next
 * filter call. Positions reported on tap index items, the list getItems returns.
 */
package core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.slideshow.model.MusicItem;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Audio tracks by title and length. filter() shows the tracks of the source list whose name
 * holds the query; a tap reports the track.
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.Holder> {
    public interface OnItemClickListener {
        void onItemClick(int position, MusicItem item);
    }

    private final Context context;
    private final OnItemClickListener listener;
    private List<MusicItem> items;
    /**
     * Empty until updateItems or setSourceList is called.
     */
    private List<MusicItem> source = new ArrayList<>();

    public MusicAdapter(Context context, List<MusicItem> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /** The list filter() searches; the shown list stays until the next filter. */
    public void updateItems(List<MusicItem> list) {
        source = list;
    }

    /** Shows the list and searches it from now on. */
    public void setSourceList(List<MusicItem> list) {
        source = list;
        items = list;
        notifyDataSetChanged();
    }

    public void filter(String query) {
        // A null query is searched as empty; after this, tapped positions index the filtered list.
        items = app.core.MediaUtils.filterMusicByName(source, query == null ? "" : query);
        notifyDataSetChanged();
    }

    public void refresh() {
        // Redraws without changing either list, for when items change in place.
        notifyDataSetChanged();
    }

    public List<MusicItem> getItems() {
        return items;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_music, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MusicItem item = items.get(position);
        holder.title.setText(item.title);
        // Durations are formatted by util.MediaUtils, while filtering uses app.core.MediaUtils.
        holder.duration.setText(MediaUtils.formatDuration(item.duration));
        // The listener is called without a null check, so the constructor must be given one; the
        // item is the one bound, and the position is read at tap time.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(holder.getAdapterPosition(), item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title, duration;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_music_title);
            duration = view.findViewById(R.id.tv_music_length);
        }
    }
}
