/*
 * Binds studio rows for clip or media items. The constructor used decides which listener exists
 * and which cast each callback applies. Selection lives in each item's own selected flag.
 * selectionMode turns plain taps into toggles while any item is selected. allItems is a private
 * snapshot from which filter rebuilds the shown list in place.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.landaria.slideshow.model.ClipBase;
import com.landaria.slideshow.model.ClipItem;
import com.landaria.slideshow.model.MediaItem;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the studio tabs: made photos (ClipItem, VideoAdapterListener) or made videos (MediaItem,
 * OnVideoActionListener). It works on the very list it is given, so the fragment's positions stay
 * the adapter's; filter keeps the full list aside. The checkbox selects; in selection mode a tap
 * selects too; long-press and the ⋮ open the options.
 */
public class VideoAdapter<T extends ClipBase> extends RecyclerView.Adapter<VideoAdapter.Holder> {
    private final Context context;
    /**
     * Narrowed in place by filter and shared with the caller.
     */
    private final List<T> items;
    /**
     * Unfiltered copy, kept in step by remove, removeAt and setItems, and read by filter and
     * clearSelection.
     */
    private final List<T> allItems = new ArrayList<>();
    /**
     * Exactly one of the two listeners is non-null, and every callback branches on photoListener.
     */
    private VideoAdapterListener photoListener;
    private OnVideoActionListener videoListener;
    private boolean selectionMode;

    @SuppressWarnings("unchecked")
    public VideoAdapter(Context context, List<ClipItem> items, VideoAdapterListener listener) {
        this.context = context;
        // The double cast reuses the caller's list rather than copying it, so both sides see each
        // change.
        this.items = (List<T>) (List<?>) items;
        this.photoListener = listener;
        allItems.addAll(this.items);
    }

    @SuppressWarnings("unchecked")
    public VideoAdapter(Context context, List<MediaItem> items, OnVideoActionListener listener) {
        this.context = context;
        this.items = (List<T>) (List<?>) items;
        this.videoListener = listener;
        allItems.addAll(this.items);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        T item = items.get(position);
        Glide.with(context).load(item.path).into(holder.thumb);
        if (item instanceof ClipItem) {
            holder.title.setText(((ClipItem) item).name);
            // File size of the file at path; File.length gives 0 for a missing file.
            holder.info.setText(MediaUtils.formatFileSize(new File(item.path).length(), false));
        } else {
            holder.title.setText(item.title);
            holder.info.setText(MediaUtils.formatDuration(item.duration));
        }
        // Dropping the listener first stops setChecked on a recycled row from firing toggle for
        // the wrong item.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(item.selected);
        // toggle flips the flag regardless of checked, then notifyItemChanged re-binds the row
        // with the listener detached.
        holder.check.setOnCheckedChangeListener((b, checked) -> toggle(holder));
        holder.itemView.setBackgroundResource(item.selected ? R.color.studio_selected : android.R.color.transparent);
        holder.itemView.setOnClickListener(v -> onClick(holder));
        holder.itemView.setOnLongClickListener(v -> {
            requestOptions(holder);
            return true;
        });
        holder.more.setOnClickListener(v -> requestOptions(holder));
    }

    private void onClick(Holder holder) {
        int pos = holder.getAdapterPosition();
        // NO_POSITION while the row is being removed or laid out; the tap is then ignored.
        if (pos == RecyclerView.NO_POSITION) return;
        if (selectionMode) {
            toggle(holder);
        } else if (photoListener != null) {
            photoListener.onPreview(holder.thumb, (ClipItem) items.get(pos), pos);
        } else {
            videoListener.onVideoClicked((MediaItem) items.get(pos), pos);
        }
    }

    private void requestOptions(Holder holder) {
        int pos = holder.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) return;
        if (photoListener != null) photoListener.onItemLongClick((ClipItem) items.get(pos), pos);
        else videoListener.onOptionsRequested((MediaItem) items.get(pos), pos);
    }

    private void toggle(Holder holder) {
        int pos = holder.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) return;
        T item = items.get(pos);
        item.selected = !item.selected;
        // Recomputed from the flags, so deselecting the last item leaves selection mode.
        selectionMode = getSelectedCount() > 0;
        notifyItemChanged(pos);
        if (photoListener != null) photoListener.onSelectionChanged((ClipItem) item, pos);
        else videoListener.onSelectionChanged((MediaItem) item, getSelectedCount());
    }

    private void reportEmpty() {
        if (photoListener != null) photoListener.onEmptyChanged(items.isEmpty());
        else videoListener.onEmptyStateChanged(items.isEmpty());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getSelectedCount() {
        return getSelectedItems().size();
    }

    /**
     * Only looks at the shown items, so entries hidden by filter are never counted even when
     * selected.
     */
    public List<T> getSelectedItems() {
        List<T> selected = new ArrayList<>();
        for (T item : items) {
            if (item.selected) selected.add(item);
        }
        return selected;
    }

    public void selectAll() {
        // Marks only the shown items and sends no notify, so the rows change on their next bind.
        for (T item : items) item.selected = true;
        selectionMode = true;
    }

    public void clearSelection() {
        // allItems too, so items hidden by the current filter lose their flag as well.
        for (T item : allItems) item.selected = false;
        for (T item : items) item.selected = false;
        selectionMode = false;
        notifyDataSetChanged();
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public List<T> getItems() {
        return items;
    }

    /** The fragment notifies the removal itself. */
    public void removeAt(int position) {
        // items.remove(int) returns the removed object, which then leaves allItems by equals,
        // first match only.
        allItems.remove(items.remove(position));
        reportEmpty();
    }

    public void remove(T item) {
        items.remove(item);
        allItems.remove(item);
        notifyDataSetChanged();
        reportEmpty();
    }

    /** The fragments pass the list this adapter already holds, refilled. */
    public void setItems(List<T> list) {
        // Identity check: when the caller passes the list already held, clearing it first would
        // empty both and add nothing back.
        if (list != items) {
            items.clear();
            items.addAll(list);
        }
        // Rebuilds the snapshot from items, which also drops any filter in effect.
        allItems.clear();
        allItems.addAll(items);
        notifyDataSetChanged();
        reportEmpty();
    }

    /** Shows the items whose title or name contains the query (ignoring case); "" shows all. */
    public void filter(String query) {
        // query must be non-null and is lower-cased in the default locale.
        String q = query.toLowerCase();
        items.clear();
        // Always rebuilt from allItems, so a new query widens as well as narrows; "be" after
        // "beach" shows every item containing "be".
        for (T item : allItems) {
            String name = item instanceof ClipItem ? ((ClipItem) item).name : item.title;
            // Items with a null name are left out even for the empty query.
            if (name != null && name.toLowerCase().contains(q)) items.add(item);
        }
        notifyDataSetChanged();
        reportEmpty();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView title, info, more;
        final CheckBox check;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.iv_thumb);
            title = view.findViewById(R.id.tv_title);
            // The same view shows the duration for media and the file size for clips.
            info = view.findViewById(R.id.tv_duration);
            more = view.findViewById(R.id.tv_more);
            check = view.findViewById(R.id.cb_select);
        }
    }

    public interface VideoAdapterListener {
        void onItemLongClick(ClipItem item, int position);

        void onSelectionChanged(ClipItem item, int position);

        void onPreview(ImageView thumb, ClipItem item, int position);

        void onEmptyChanged(boolean empty);
    }

    public interface OnVideoActionListener {
        void onOptionsRequested(MediaItem item, int position);

        void onVideoClicked(MediaItem item, int position);

        void onEmptyStateChanged(boolean isEmpty);

        /**
         * count is the number of selected shown items after the change.
         */
        void onSelectionChanged(MediaItem item, int count);
    }
}
