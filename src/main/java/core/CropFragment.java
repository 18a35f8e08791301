/*
 * newInstance sets the source bitmap and the listener before the view exists. onViewReady then
 * hands the bitmap to CropView and fills a horizontal list of ratios. A tap on a ratio stores its
 * position in selected, which drives the highlight, and gives CropView the width-to-height ratio.
 * Done reads the current rectangle back from CropView.
 */
package core;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.slideshow.libeditimage.model.AspectRatio;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.util.List;

import app.core.BaseEditFragment;
import app.core.CropRatios;

/**
 * The crop tool: the picture with a crop rectangle and the ratios of CropRatios. Done hands the
 * cropped picture to the listener and closes through the activity's back handling.
 */
public class CropFragment extends BaseEditFragment {
    private Bitmap source;
    private Listener listener;
    private CropView cropView;
    /**
     * Loaded once per fragment; list positions index into it, so selected follows this list's
     * order.
     */
    private final List<AspectRatio> ratios = CropRatios.getAspectRatios();
    /**
     * Position 0 starts highlighted, while CropView starts with the whole picture until a ratio is
     * tapped.
     */
    private int selected = 0;

    public static CropFragment newInstance(Bitmap source, Listener listener) {
        CropFragment fragment = new CropFragment();
        fragment.source = source;
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_crop, container, false);
    }

    @Override
    public void onViewReady() {
        cropView = (CropView) findView(R.id.crop_view);
        if (source != null) cropView.setBitmap(source);
        RecyclerView list = (RecyclerView) findView(R.id.recycler_crop_ratio);
        list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(new RatioAdapter());
        findView(R.id.btn_crop_done).setOnClickListener(v -> {
            // Cropping is skipped without a source, because CropView then has no bitmap; the tool
            // closes either way.
            if (listener != null && source != null) listener.onImageCropped(cropView.getCroppedBitmap());
            activity.onBackPressed();
        });
    }

    private class RatioAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_crop_ratio, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            AspectRatio ratio = ratios.get(position);
            TextView label = holder.itemView.findViewById(R.id.tv_ratio);
            // Ratios in the Ins and Fb groups show their group name before the label; the others
            // show only the label.
            boolean named = ratio.getGroup().equals("Ins") || ratio.getGroup().equals("Fb");
            label.setText(named ? ratio.getGroup() + " " + ratio.getLabel() : ratio.getLabel());
            holder.itemView.setSelected(position == selected);
            holder.itemView.setOnClickListener(v -> {
                // The holder's position is read at tap time, not the bound position, so a rebound
                // row does not send a stale index.
                selected = holder.getAdapterPosition();
                AspectRatio r = ratios.get(selected);
                // A free ratio passes 0, which CropView treats as no fixed ratio; the current
                // rectangle is left as it is.
                cropView.setRatio(r.isFree() ? 0 : r.getWidth() / r.getHeight());
                // Rebinds every row so the old highlight clears and the new one shows.
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return ratios.size();
        }
    }

    public interface Listener {
        void onImageCropped(Bitmap cropped);
    }
}
