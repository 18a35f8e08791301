/*
 * Binds one draft of a DraftGroup to a card row and routes its gestures either to the group's
 * selection toggle or to the group's listener. Whether a tap selects or opens the draft depends on
 * the group's shared selected total at the moment of the tap.
 */
package app.core;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.landaria.slideshow.model.Draft;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.text.DateFormat;
import java.util.Date;

/**
 * One draft in the grid: its first photo and time. Tap opens it (or, while drafts are selected,
 * selects it), long-press and the checkbox select it, "Edit" sends it to the editor, ✕ deletes it.
 */
public class DraftCard extends RecyclerView.ViewHolder {
    private final ImageView thumb;
    private final TextView time, edit, delete;
    private final CheckBox check;

    public DraftCard(@NonNull View view) {
        super(view);
        thumb = view.findViewById(R.id.iv_thumb);
        time = view.findViewById(R.id.tv_time);
        edit = view.findViewById(R.id.tv_edit);
        delete = view.findViewById(R.id.tv_delete);
        check = view.findViewById(R.id.cb_select);
    }

    void bind(DraftGroup group, int subIndex) {
        Draft draft = group.getDrafts().get(subIndex);
        DraftGroup.DraftGroupListener listener = group.getListener();
        Glide.with(itemView).load(draft.thumbnailPath).into(thumb);
        // Short local time of createdAt, which is read as milliseconds.
        time.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(draft.createdAt)));
        // Checkboxes show only while at least one draft is selected.
        check.setVisibility(group.getSelectedTotal() > 0 ? View.VISIBLE : View.GONE);
        // Cleared first so that setChecked on a recycled row does not fire the previous binding's
        // toggle.
        check.setOnCheckedChangeListener(null);
        check.setChecked(draft.selected);
        // The checkbox toggles the same way a long press does.
        check.setOnCheckedChangeListener((b, checked) -> group.toggle(subIndex));
        // Selected cards get a tint; the others are made transparent so a recycled row loses an
        // old tint.
        itemView.setBackgroundResource(draft.selected ? R.color.studio_selected : android.R.color.transparent);
        itemView.setOnClickListener(v -> {
            if (group.getSelectedTotal() > 0) group.toggle(subIndex);
            else listener.onItemSend(group.getGroupId(), subIndex, draft);
        });
        itemView.setOnLongClickListener(v -> {
            group.toggle(subIndex);
            // Returning true consumes the press, so no click follows it.
            return true;
        });
        edit.setOnClickListener(v -> listener.onItemSend(group.getGroupId(), subIndex, draft));
        delete.setOnClickListener(v -> listener.onDeleteRequested(draft));
    }

    /**
     * Extended by DraftGroupListener, so one host implements both.
     */
    public interface DraftCardListener {
        void onItemClicked(int index);

        void onItemDeleteRequested(int index);

        void onDeleteRequested(Draft draft);

        void onScrolled(int scrollY);
    }
}
