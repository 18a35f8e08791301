/*
 * Flattens a list of DraftGroup objects into one adapter list of headers and cards. locate maps
 * every position back to a group and an index, so item count, view type and binding always agree.
 * clear and addGroup do not notify the adapter; the caller must.
 */
package app.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.slideshow.videomaker.videoeditor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The drafts grid: for each group a header row (view type 0) followed by its cards (type 1).
 */
public class DraftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0, TYPE_CARD = 1;
    private final List<DraftGroup> groups = new ArrayList<>();

    public void clear() {
        groups.clear();
    }

    public void addGroup(DraftGroup group) {
        groups.add(group);
    }

    /** {group index, index in the group or -1 for the header}. */
    private int[] locate(int position) {
        // Walks the groups, subtracting each header and its cards. With sizes 2 and 3, position 3
        // becomes 0 in the second group and so is its header, and position 4 is that group's card
        // 0.
        for (int g = 0; g < groups.size(); g++) {
            int size = groups.get(g).getDrafts().size();
            if (position == 0) return new int[]{g, -1};
            if (position <= size) return new int[]{g, position - 1};
            position -= size + 1;
        }
        // Reached only for a position at or past the item count.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_HEADER : TYPE_CARD;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // One header per group plus its cards: sizes 2 and 3 give 7 rows, and an empty group still
        // shows its header.
        for (DraftGroup group : groups) count += group.getDrafts().size() + 1;
        return count;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            // ViewHolder is abstract, so the header gets an empty anonymous subclass.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_draft_header, parent, false)) {
            };
        }
        return new DraftCard(inflater.inflate(R.layout.item_draft_card, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        DraftGroup group = groups.get(at[0]);
        if (at[1] < 0) {
            ((TextView) holder.itemView).setText(group.getTitle());
            holder.itemView.setOnClickListener(v -> group.getListener().onGroupTapped(group.getGroupId(), group));
        } else {
            ((DraftCard) holder).bind(group, at[1]);
        }
    }
}
