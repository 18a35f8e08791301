/*
 * Owns one group's draft list and its selection flags, and passes selection changes to its
 * listener. The selected flag lives on each Draft. selectedTotal is a separate count set by the
 * caller, and only selectAll, clearSelection and updateSelectedTotal change it.
 */
package app.core;

import android.content.Context;

import com.landaria.slideshow.model.Draft;

import java.util.ArrayList;
import java.util.List;

/**
 * The drafts of one day: a header (the day of groupId, a createdAt in ms) and its cards, with the
 * selection of its drafts. selectedTotal is the count over all groups.
 */
public class DraftGroup {
    private final String groupId;
    private final List<Draft> drafts;
    private final DraftGroupListener listener;
    private final Context context;
    /**
     * toggle does not change this; DraftCard reads it to choose between opening and selecting.
     */
    private int selectedTotal;

    public DraftGroup(String groupId, List<Draft> drafts, DraftGroupListener listener, Context context, int selectedTotal) {
        this.groupId = groupId;
        this.drafts = drafts;
        this.listener = listener;
        this.context = context;
        this.selectedTotal = selectedTotal;
    }

    public String getGroupId() {
        return groupId;
    }

    public List<Draft> getDrafts() {
        return drafts;
    }

    DraftGroupListener getListener() {
        return listener;
    }

    int getSelectedTotal() {
        return selectedTotal;
    }

    public String getTitle() {
        // groupId is formatted as a dd/MM/yyyy date.
        return MediaUtils.formatTimestamp(groupId, "dd/MM/yyyy");
    }

    void toggle(int subIndex) {
        Draft draft = drafts.get(subIndex);
        draft.selected = !draft.selected;
        // The listener hears about the changed draft first and is then asked to refresh the
        // selection state.
        listener.onItemSelectChanged(groupId, drafts.indexOf(draft), draft, subIndex);
        listener.updateSelectionState();
    }

    public int getSelectedCount() {
        // Counted afresh from the flags on each call.
        return getSelectedDrafts().size();
    }

    public List<Draft> getSelectedDrafts() {
        List<Draft> selected = new ArrayList<>();
        for (Draft draft : drafts) {
            if (draft.selected) selected.add(draft);
        }
        return selected;
    }

    public void selectAll() {
        for (Draft draft : drafts) draft.selected = true;
        // The count never drops here: a total of 2 with 5 drafts becomes 5, and a total of 7 with
        // 5 drafts stays 7.
        selectedTotal = Math.max(selectedTotal, drafts.size());
    }

    public void clearSelection() {
        for (Draft draft : drafts) draft.selected = false;
        // Zero hides the checkboxes on this group's cards at their next bind.
        selectedTotal = 0;
    }

    public void updateSelectedTotal(int total) {
        selectedTotal = total;
    }

    public interface DraftGroupListener extends DraftCard.DraftCardListener {
        void updateSelectionState();

        void onItemSend(String groupId, int subIndex, Draft draft);

        void onItemSelectChanged(String groupId, int parentIndex, Draft draft, int subIndex);

        void onGroupTapped(String groupId, DraftGroup group);
    }
}
