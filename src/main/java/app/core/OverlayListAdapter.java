/*
 * Adapter for the editor's overlay rows. In image mode each row loads the sticker picture from the
 * app's assets by its path; in text mode it shows the text held in that same path field. Each row
 * shows its formatted start and end times. Row, time and delete taps go to the RowListener with
 * the item and the row's position at tap time. The list is shared with the editor, which must
 * notify the adapter after changing it.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.landaria.slideshow.model.SlideItem;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.util.List;

/**
 * Rows of the sticker and text tabs: the sticker image (or the text), its time window and a
 * delete button. The list is the editor's own list, read at bind time.
 */
class OverlayListAdapter extends RecyclerView.Adapter<OverlayListAdapter.Holder> {
    interface RowListener {
        void onRowClicked(SlideItem item, int position);

        void onTimeClicked(SlideItem item, int position);

        void onDeleteClicked(SlideItem item, int position);
    }

    private final List<SlideItem> items;
    /**
     * True for sticker rows and false for text rows, fixed for the adapter's life.
     */
    private final boolean images;
    private final RowListener listener;

    OverlayListAdapter(List<SlideItem> items, boolean images, RowListener listener) {
        this.items = items;
        this.images = images;
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_overlay, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        SlideItem item = items.get(position);
        // Both branches set the visibility of both views, because holders are recycled between
        // rows.
        if (images) {
            holder.image.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.GONE);
            // item.path is a path inside the assets folder, so the picture is loaded from the APK,
            // not from the file system.
            Glide.with(holder.image).load("file:///android_asset/" + item.path).into(holder.image);
        } else {
            holder.image.setVisibility(View.GONE);
            holder.name.setVisibility(View.VISIBLE);
            // In text mode, path holds the text itself.
            holder.name.setText(item.path);
        }
        holder.range.setText(MediaUtils.formatDuration(item.startTime) + " - " + MediaUtils.formatDuration(item.endTime));
        // getAdapterPosition can return NO_POSITION (-1) while a removal is pending, and the
        // listeners receive it unchanged.
        holder.itemView.setOnClickListener(v -> listener.onRowClicked(item, holder.getAdapterPosition()));
        holder.range.setOnClickListener(v -> listener.onTimeClicked(item, holder.getAdapterPosition()));
        holder.delete.setOnClickListener(v -> listener.onDeleteClicked(item, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView range;
        final View delete;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_overlay);
            name = view.findViewById(R.id.tv_overlay_name);
            range = view.findViewById(R.id.tv_overlay_range);
            delete = view.findViewById(R.id.btn_overlay_delete);
        }
    }
}
