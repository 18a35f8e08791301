/*
 * Binds a list of AlbumItem folders to album rows and reports taps through
 * OnFolderSelectedListener. setFolders swaps the list reference, and the caller must then notify
 * the adapter for the rows to redraw.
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
import com.landaria.slideshow.model.AlbumItem;
import com.landaria.slideshow.model.ClipItem;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.util.List;

/**
 * The list of picture albums: cover, name and number of pictures; a tap picks the album.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.Holder> {

    public interface OnFolderSelectedListener {
        void onFolderSelected(AlbumItem folder);
    }

    private final Context context;
    private final OnFolderSelectedListener listener;
    /**
     * Not final so setFolders can replace it; getItemCount and binding always read the current
     * reference.
     */
    private List<AlbumItem> folders;

    /** spanCount is not used: the albums are one column. */
    public AlbumAdapter(Context context, List<AlbumItem> folders, OnFolderSelectedListener listener, int spanCount) {
        this.context = context;
        this.folders = folders;
        this.listener = listener;
    }

    /** Only keeps the list (it may be called off the main thread); the caller notifies. */
    public void setFolders(List<AlbumItem> folders) {
        this.folders = folders;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Counts only real pictures: a folder holding 5 items, 2 of them placeholders, shows 3.
        AlbumItem folder = folders.get(position);
        int count = 0;
        for (ClipItem item : folder.images) {
            if (!item.isPlaceholder) count++;
        }
        holder.name.setText(folder.name);
        holder.count.setText(String.valueOf(count));
        // The cover is the first item's path, whether or not that item is a placeholder; an empty
        // folder skips loading.
        if (!folder.images.isEmpty()) {
            // centerCrop fills the cover, and the pick-cell drawable shows until the image
            // arrives.
            Glide.with(context).load(folder.images.get(0).path).placeholder(R.drawable.bg_pick_cell).centerCrop().into(holder.cover);
        }
        // The lambda captures this folder, so a recycled row reports the folder it was last bound
        // to.
        holder.itemView.setOnClickListener(v -> listener.onFolderSelected(folder));
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    /**
     * Caches the three child views once per row so binding does no lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;
        final TextView count;

        Holder(View view) {
            super(view);
            cover = view.findViewById(R.id.iv_cover);
            name = view.findViewById(R.id.tv_name);
            count = view.findViewById(R.id.tv_count);
        }
    }
}
