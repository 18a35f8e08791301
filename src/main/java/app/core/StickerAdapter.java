/*
 * Displays sticker images stored in the app's assets in a RecyclerView and reports which one the
 * user taps. Each list entry is an asset-relative path. onBindViewHolder turns the path into an
 * asset URI, has Glide load it as a bitmap into the row's ImageView, and wires the tap to
 * onStickerClicked. That method passes the path to the listener set through
 * setOnStickerClickListener.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    private Context context;
    private ArrayList<String> stickers = new ArrayList<>();
    private OnStickerClickListener listener;

    /**
     * Keeps a reference to the caller's list itself, so later changes to that list show up once
     * the adapter is notified.
     */
    public StickerAdapter(Context context, ArrayList<String> stickers) {
        this.context = context;
        this.stickers = stickers;
    }

    private void onStickerClicked(String sticker, View view) {
        // Taps that happen before a listener is set are dropped.
        if (this.listener != null) {
            this.listener.onStickerSelected(sticker);
        }
    }

    @Override
    public StickerAdapter.StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(this.context).inflate(R.layout.icon_sticker_item, parent, false);

        return new StickerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        final String sticker = this.stickers.get(position);
        String uri = "file:///android_asset/" + this.stickers.get(position);

        Glide.with(this.context)
                .asBitmap()
                .load(uri)
                .into(holder.icon);

        // The lambda captures this row's path now, so a recycled holder reports the sticker it was
        // last bound to.
        holder.icon.setOnClickListener(v -> onStickerClicked(sticker, v));
    }


    /**
     * Returns the adapter so the call can be chained right after construction.
     */
    public StickerAdapter setOnStickerClickListener(OnStickerClickListener listener) {
        this.listener = listener;

        return this;
    }

    @Override
    public int getItemCount() {
        return this.stickers.size();
    }


    public class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;

        public StickerViewHolder(View view) {
            super(view);

            this.icon = view.findViewById(R.id.img_icon);
        }
    }

    public interface OnStickerClickListener {
        void onStickerSelected(String sticker);
    }
}
