/*
 * Shows a fixed strip of eight transform buttons for rotating, moving and zooming, and turns a tap
 * into one call on a StickerListener. The icon array fixes both the row count and, by position,
 * which listener method a tap reaches; the listener can be set at any time and is read when the
 * tap happens.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.slideshow.videomaker.videoeditor.R;

public class StickerTransformAdapter extends RecyclerView.Adapter<StickerTransformAdapter.StickerViewHolder> {

    /**
     * Array order defines the actions: the click handler switches on the same position, so
     * reordering icons without reordering its cases pairs an icon with the wrong action.
     */
    private final int[] stickerIcons = {R.drawable.ic_rotate_to_right_button, R.drawable.ic_rotate_left, R.drawable.ic_sticker_up,
            R.drawable.ic_sticker_down, R.drawable.ic_sticker_left, R.drawable.ic_sticker_right,
            R.drawable.ic_sticker_zoom_in,R.drawable.ic_sticker_zoom_out};

    /**
     * Used only to inflate rows.
     */
    private Context context;
    private StickerListener listener;

    public StickerTransformAdapter(Context context) {
        this.context = context;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so the RecyclerView adds the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.editer_sticker_item, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, final int position) {
        // position is always 0..7 here, because getItemCount is the array length.
        holder.stickerImage.setImageResource(stickerIcons[position]);

        // A new click listener is set on each bind and captures position as final, which holds
        // because the rows never change order.
        holder.iconButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These cases mirror the stickerIcons order. A click while no listener is set is
                // dropped. A position with no case does nothing.
                switch (position) {
                    // Case numbers are array indexes: position 0 is ic_rotate_to_right_button, so
                    // it rotates right, and position 1 rotates left.
                    case 0:
                        if (listener != null) {
                            listener.onRotateRight();
                        }
                        break;
                    case 1:
                        if (listener != null) {
                            listener.onRotateLeft();
                        }
                        break;
                    // Positions 2 to 5 are the four moves in up, down, left, right order, matching
                    // the arrow icons.
                    case 2:
                        if (listener != null) {
                            listener.onMoveUp();
                        }
                        break;
                    case 3:
                        if (listener != null) {
                            listener.onMoveDown();
                        }
                        break;
                    case 4:
                        if (listener != null) {
                            listener.onMoveLeft();
                        }
                        break;
                    case 5:
                        if (listener != null) {
                            listener.onMoveRight();
                        }
                        break;
                    // Positions 6 and 7 are zoom in and zoom out, the last two icons.
                    case 6:
                        if (listener != null) {
                            listener.onZoomIn();
                        }
                        break;
                    case 7:
                        if (listener != null) {
                            listener.onZoomOut();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Adding an icon adds a row, but that row stays inert until a matching case is added.
        return stickerIcons.length;
    }

    /**
     * Non-static inner class, so each holder keeps a reference to its adapter.
     */
    public class StickerViewHolder extends RecyclerView.ViewHolder {

        /**
         * The image sits inside the row; the row container iconButton is what takes the tap.
         */
        private ImageView stickerImage;
        private LinearLayoutCompat iconButton;

        public StickerViewHolder(View itemView) {
            super(itemView);
            // Both views must exist in the inflated layout, or binding fails with a
            // NullPointerException.
            stickerImage = itemView.findViewById(R.id.editer_sticker);
            iconButton = itemView.findViewById(R.id.btn_editer_icon);
        }
    }

    /**
     * Returns this so it can be chained onto the constructor. The click handler reads the field at
     * click time, so setting or replacing the listener later still takes effect.
     */
    public StickerTransformAdapter setListener(StickerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * One method per button in stickerIcons order, plus onIndexChanged.
     */
    public interface StickerListener {
        void onRotateLeft();
        void onRotateRight();
        void onMoveUp();
        void onMoveDown();
        void onMoveLeft();
        void onMoveRight();
        void onZoomIn();
        void onZoomOut();
        void onIndexChanged(int index);
    }
}
