/*
 * Shows one row per category icon, loads each icon from the app's assets with Glide, and keeps the
 * tapped row highlighted through the selected field. A tap stores the new position, rebinds every
 * row so the old highlight clears, then tells the listener.
 */
package app.core;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.util.ArrayList;

/**
 * The sticker categories by their icons (asset paths); the chosen one is highlighted and
 * reported by position (0 is category 1).
 */
public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.Holder> {
    public interface CategoryListener {
        void onCategorySelected(int position);
    }

    private final Activity activity;
    private final ArrayList<String> icons;
    /**
     * May stay null; taps then only move the highlight.
     */
    private CategoryListener listener;
    /**
     * Starts at 0, so the first category is highlighted before any tap.
     */
    private int selected = 0;

    public StickerCategoryAdapter(Activity activity, ArrayList<String> icons) {
        this.activity = activity;
        this.icons = icons;
    }

    public StickerCategoryAdapter setCategoryListener(CategoryListener listener) {
        this.listener = listener;
        return this;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_sticker_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The icon paths are relative to the assets folder, so the asset prefix turns
        // sticker/icon/3.png into an address Glide can load from inside the app.
        Glide.with(activity).load("file:///android_asset/" + icons.get(position)).into(holder.icon);
        holder.itemView.setSelected(position == selected);
        holder.itemView.setOnClickListener(v -> {
            // Read from the holder at click time, since the position passed to this bind goes
            // stale if rows change.
            selected = holder.getAdapterPosition();
            notifyDataSetChanged();
            if (listener != null) listener.onCategorySelected(selected);
        });
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_category);
        }
    }
}
