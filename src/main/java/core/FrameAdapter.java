/*
 * The frame list and the chosen index both live in EffectManager, looked up through the activity
 * each time, and the adapter keeps no copy of them. A tap stores the new index there, sends the
 * frame's resource to the activity's preview and rebinds the list so the highlight moves.
 */
package core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.slideshow.activity.PreviewActivity;
import com.landaria.slideshow.videomaker.videoeditor.R;

import app.core.EffectManager;

/**
 * The frames that can be laid over the slideshow, "none" first; the chosen one is highlighted.
 * A tap shows it on the editor's preview and remembers its index.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.Holder> {
    private final PreviewActivity previewActivity;

    /** type: the list's kind; 0 is the frame list, the only one there is. */
    public FrameAdapter(PreviewActivity previewActivity, int type) {
        this.previewActivity = previewActivity;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        EffectManager manager = EffectManager.getInstance(previewActivity);
        // An entry of -1 marks the no-frame choice, which shows the none icon instead of a
        // resource.
        int resId = manager.getFrameResIds()[position];
        if (resId == -1) {
            holder.image.setImageResource(R.drawable.ic_frame_none);
        } else {
            holder.image.setImageResource(resId);
        }
        holder.itemView.setSelected(position == manager.getFrameIndex(previewActivity));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time, so a row rebound elsewhere still reports its
            // current index.
            int index = holder.getAdapterPosition();
            manager.setFrameIndex(index, previewActivity);
            // For the no-frame entry this passes -1 to the preview.
            previewActivity.setFrameResource(manager.getFrameResIds()[index]);
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        // The count comes from the same array each time, so the list always matches
        // EffectManager's frames.
        return EffectManager.getInstance(previewActivity).getFrameResIds().length;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_frame);
        }
    }
}
