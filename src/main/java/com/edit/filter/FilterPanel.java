/*
 * Shows one row per filter, each with a thumbnail whose long side is 96 px, run through that
 * filter's colour matrix. setSource keeps the full bitmap and rebuilds the thumbnail. select
 * ignores taps while source is null. A tap records the index, re-binds the rows to move the
 * highlight and passes a full-size filtered copy to the listener.
 */
package com.edit.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.slideshow.videomaker.videoeditor.R;

/**
 * A horizontal strip of colour filters, each shown as its name over a thumbnail of the source with the
 * filter applied. A tap filters a copy of the whole source and hands it to the listener; the source is
 * never changed. Entry 0 is "None" (an unchanged copy).
 */
public class FilterPanel extends RecyclerView {
    /** Colour matrices in the order of R.array.filter_names (4x5, row-major, as ColorMatrix takes them). */
    private static final float[][] FILTERS = {
            null,
            {0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0, 0, 0, 1, 0},
            {0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0},
            {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0},
            {0.9f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1.1f, 0, 20, 0, 0, 0, 1, 0},
            {1.1f, 0, 0, 0, 20, 0, 1, 0, 0, 0, 0, 0, 0.9f, 0, 0, 0, 0, 0, 1, 0},
            {0.6f, 0.3f, 0.1f, 0, 30, 0.2f, 0.7f, 0.1f, 0, 20, 0.2f, 0.2f, 0.5f, 0, 10, 0, 0, 0, 1, 0},
    };

    private Bitmap source, thumbnail;
    private Listener listener;
    /**
     * Index into FILTERS of the highlighted row; it starts at 0, the unfiltered entry.
     */
    private int selected = 0;

    public FilterPanel(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
        setAdapter(new FilterAdapter(getResources().getStringArray(R.array.filter_names)));
    }

    public void setSource(Bitmap source) {
        this.source = source;
        // Scales the longer side to 96 px and keeps the ratio, so 1920×1080 gives 96×54. Integer
        // division can reach 0 for a very thin image, so both sides are at least 1.
        int w = Math.max(1, source.getWidth() * 96 / Math.max(source.getWidth(), source.getHeight()));
        int h = Math.max(1, source.getHeight() * 96 / Math.max(source.getWidth(), source.getHeight()));
        thumbnail = Bitmap.createScaledBitmap(source, w, h, true);
        // Every row re-binds, so all thumbnails are rebuilt from the new source.
        getAdapter().notifyDataSetChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public int getSelected() {
        return selected;
    }

    /** A new ARGB_8888 bitmap of the source's size with filter index applied to every pixel. */
    public static Bitmap apply(Bitmap src, int index) {
        Bitmap out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // A null entry draws the source with no colour filter, giving a plain copy.
        if (FILTERS[index] != null) {
            // Each matrix row computes one output channel as a·R + b·G + c·B + d·A + e, clamped to
            // 0–255. The last row 0,0,0,1,0 keeps alpha unchanged, and a row 0.9,0,0,0,0 turns red
            // 100 into 90.
            paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(FILTERS[index])));
        }
        // Drawn at 0,0 onto a bitmap of the same size, so every source pixel lands once.
        new Canvas(out).drawBitmap(src, 0, 0, paint);
        return out;
    }

    private void select(int index) {
        if (source == null) return;
        selected = index;
        // Re-binds every row so the highlight follows selected.
        getAdapter().notifyDataSetChanged();
        // The full-size source is filtered on each tap, not the thumbnail.
        if (listener != null) listener.onImageChanged(apply(source, index));
    }

    private class FilterAdapter extends Adapter<FilterAdapter.Holder> {
        private final String[] names;

        FilterAdapter(String[] names) {
            this.names = names;
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            holder.name.setText(names[position]);
            // Each bind filters the thumbnail anew; before setSource the row shows no image.
            holder.thumb.setImageBitmap(thumbnail == null ? null : apply(thumbnail, position));
            holder.itemView.setSelected(position == selected);
            holder.itemView.setOnClickListener(v -> select(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            // The shorter of the two arrays, so a name without a matrix, or a matrix without a
            // name, is never shown.
            return Math.min(names.length, FILTERS.length);
        }

        class Holder extends ViewHolder {
            final ImageView thumb;
            final TextView name;

            Holder(View itemView) {
                super(itemView);
                thumb = itemView.findViewById(R.id.iv_filter_thumb);
                name = itemView.findViewById(R.id.tv_filter_name);
            }
        }
    }

    public interface Listener {
        void onImageChanged(Bitmap filtered);
    }
}
