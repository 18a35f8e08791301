/*
 * Shows the saved drafts in a two-column grid grouped by creation day, with search, multi-select
 * delete and single delete. setupViews builds the toolbar, menu and adapter and then starts
 * LoadDraftsTask, whose onPostExecute fills drafts and calls regroupDrafts. regroupDrafts turns
 * drafts into SlideGroup buckets in draftGroups and DraftGroup sections in groups, and these feed
 * the adapter. filterDrafts rebuilds groups from draftGroups, so selection counting, select-all
 * and bulk delete act on the sections now shown, while item clicks and single deletes index into
 * the full drafts list. Each delete path tells the DraftListener, when one is set.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.slideshow.activity.PreviewActivity;
import com.landaria.slideshow.fragment.BaseNavigationFragment;
import com.landaria.slideshow.model.Draft;
import com.landaria.slideshow.model.SlideGroup;
import com.landaria.slideshow.util.Logger;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DraftListFragment extends BaseNavigationFragment implements DraftCard.DraftCardListener, DraftGroup.DraftGroupListener {
    private RecyclerView recyclerView;
    private TextView emptyView;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    /**
     * The full draft list as last loaded; item clicks and single deletes index into it, and
     * regroupDrafts walks it in order.
     */
    private List<Draft> drafts = new ArrayList<>();
    /**
     * Sections currently shown, possibly narrowed by filterDrafts; selection totals, select-all
     * and bulk delete walk this list.
     */
    private List<DraftGroup> groups = new ArrayList<>();
    /**
     * Filled alongside groups by regroupDrafts but not narrowed by filterDrafts.
     */
    private List<DraftGroup> allGroups = new ArrayList<>();
    private int selectedCount;
    /**
     * Maps the createdAt of the first draft in each run of same-day drafts to that run's drafts;
     * cleared and rebuilt by regroupDrafts.
     */
    private HashMap<Long, List<Draft>> draftsByDay = new HashMap<>();
    /**
     * One SlideGroup per bucket, sorted; filterDrafts builds its result from here, so it only sees
     * drafts present at the last regroup.
     */
    private List<SlideGroup> draftGroups = new ArrayList<>();
    private DraftAdapter adapter;
    private Menu menu;
    private DraftListFragment.DraftListener listener;

    /**
     * The listener goes into a field on the instance, and the arguments Bundle stays empty.
     */
    public static DraftListFragment newInstance(DraftListener listener) {
        Bundle args = new Bundle();
        DraftListFragment fragment = new DraftListFragment();
        fragment.setListener(listener);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Works as a toggle. If the selected total over the shown groups differs from the full draft
     * count, everything is selected; otherwise everything is cleared. With 5 drafts and 2
     * selected, 2 != 5, so all become selected and the title reads 5. Pressing again with 5 of 5
     * selected clears them and restores the default title.
     */
    private void toggleSelectAll() {
        int totalCount = 0;
        for (DraftGroup group : this.groups) {
            totalCount += group.getSelectedCount();
        }
        boolean newSelected = totalCount != this.drafts.size();
        
        // The selected flag is written on every Draft in drafts, including ones hidden by a
        // filter, before the groups update their own state.
        for (int i = 0; i < this.drafts.size(); i++) {
            this.drafts.get(i).selected = newSelected;
        }

        if (newSelected) {
            for (int i = 0; i < this.groups.size(); i++) {
                this.groups.get(i).selectAll();
            }
            this.updateSelectionTitle(this.drafts.size());
        } else {
            for (int i = 0; i < this.groups.size(); i++) {
                this.groups.get(i).clearSelection();
            }
            this.updateSelectionTitle(0);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Positive-button callback of the delete-all dialog; the dialog and button arguments are not
     * used.
     */
    private void onDeleteAllConfirmed(DialogInterface dialog, int which) {
        this.deleteSelectedDrafts();
        this.updateSelectionTitle(0);
    }

    private void onSearchQuery(String query) {
        this.filterDrafts(query);
    }

    /**
     * Returns true only for the select-all and delete-all items, so any other item is reported as
     * not consumed.
     */
    private boolean handleMenuItem(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_select_all) {
            this.toggleSelectAll();
            return true;
        } else if (id == R.id.action_delete_all) {
            this.showDeleteAllDialog();
            return true;
        } else {
            return false;
        }
    }

    private void onNavigationClick(View view) {
        this.popBackSafely();
    }

    /**
     * Deletes through DraftManager and then reloads the whole list in the background instead of
     * editing drafts locally; the reload rebuilds the sections in onPostExecute.
     */
    private void confirmDeleteDraft(Draft item, DialogInterface dialog, int which) {
        DraftManager.getInstance(this.requireContext()).deleteDraft(requireContext(), item.id);
        new LoadDraftsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        if (listener != null) {
            listener.onDraftsChanged();
        }
        Toast.makeText(requireContext(), R.string.msg_delete_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * Collects the selected drafts from the shown sections only, deletes each from storage and
     * removes it from drafts through List.remove by object equality. With nothing selected it
     * returns before any toast or listener call.
     */
    private void deleteSelectedDrafts() {
        List<Draft> selectedDrafts = new ArrayList<>();
        for (DraftGroup group : groups) {
            selectedDrafts.addAll(group.getSelectedDrafts());
        }
        if (selectedDrafts.isEmpty()) return;
        for (Draft draft : selectedDrafts) {
            DraftManager.getInstance(requireActivity()).deleteDraft(requireContext(), draft.id);
            this.drafts.remove(draft);
        }
        Toast.makeText(requireContext(), R.string.msg_delete_success, Toast.LENGTH_SHORT).show();
        for (DraftGroup group : groups) {
            group.clearSelection();
        }
        // Rebuilds the sections from the trimmed drafts list; regroupDrafts also resets
        // selectedCount to 0.
        this.regroupDrafts();
        if (listener != null) {
            listener.onDraftsChanged();
        }
        emptyView.setVisibility(drafts.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void showDeleteAllDialog() {
        new androidx.appcompat.app.AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.delete)
                .setMessage(R.string.msg_confirm_delete_drafts)
                .setPositiveButton(android.R.string.ok, this::onDeleteAllConfirmed)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Unlike confirmDeleteDraft, removes the entry from drafts locally and regroups without
     * reloading from storage.
     */
    private void deleteDraftAt(Draft item, int index, DialogInterface dialog, int which) {
        DraftManager.getInstance(this.requireContext()).deleteDraft(requireContext(), item.id);
        // index is used as a position in drafts, the full list, and it was captured when the
        // dialog opened.
        this.drafts.remove(index);
        this.regroupDrafts();
        if (listener != null) {
            listener.onDraftsChanged();
        }
        emptyView.setVisibility(drafts.size() == 0 ? View.VISIBLE : View.GONE);
        Toast.makeText(requireContext(), R.string.msg_delete_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * The draft object is captured by the dialog callback, so the deletion uses its id whatever
     * the list holds when OK is pressed.
     */
    @Override
    public void onDeleteRequested(Draft item) {
        new androidx.appcompat.app.AlertDialog.Builder(requireContext())
                .setTitle(R.string.delete)
                .setMessage(R.string.msg_delete_draft)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> confirmDeleteDraft(item, dialog, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }


    /**
     * Needs menu and toolbar, so it can run only after setupViews has assigned them. A positive
     * count shows the select action group and uses the count as the title, so 3 gives the title 3.
     * Zero or less hides the group and shows the my_drafts title.
     */
    public void updateSelectionTitle(int count) {
        String str = String.valueOf(count);
        if (count > 0) {
            menu.setGroupVisible(R.id.group_select, true);
            toolbar.setTitle(str);
        } else {
            menu.setGroupVisible(R.id.group_select, false);
            toolbar.setTitle(R.string.my_drafts);
        }
    }

    /**
     * Recomputes the total from the shown sections, pushes it into each one, then rebinds every
     * item.
     */
    @Override
    public void updateSelectionState() {
        this.selectedCount = 0;
        for (DraftGroup group : this.groups) {
            this.selectedCount += group.getSelectedCount();
        }
        for (DraftGroup group : this.groups) {
            group.updateSelectedTotal(this.selectedCount);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setupViews() {
        toolbar = findView(R.id.toolbar);

        toolbar.setNavigationOnClickListener(this::onNavigationClick);
        toolbar.inflateMenu(R.menu.menu_draft);
        // menu must be assigned before the next call, because updateSelectionTitle toggles a group
        // on it.
        menu = toolbar.getMenu();
        
        updateSelectionTitle(0);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Submit goes to the same handler as text changes, so every keystroke filters and a submit
        // repeats the last filter.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String query) {
                onSearchQuery(query);
                return true;
            }
        });
        toolbar.setOnMenuItemClickListener(this::handleMenuItem);

        progressBar = findView(R.id.progress_bar);
        emptyView = findView(R.id.tv_no_draft);
        recyclerView = findView(R.id.rv_draft);
        // The adapter exists before the span lookup and the load task, and both of them read it.
        adapter = new DraftAdapter();
        // Two columns; each card takes one span.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 (group header) spans the full row
                return adapter.getItemViewType(position) == 0 ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Started after the adapter is attached, because onPostExecute ends in regroupDrafts,
        // which fills the adapter.
        new LoadDraftsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        AdBannerBuilder.with(requireActivity(),findView(R.id.layout_ad_banner))
                .adUnitId(getString(R.string.admob_banner_id))
                .load();


    }

    /**
     * index points into the full drafts list, not into a filtered section, and is captured for the
     * dialog callback.
     */
    @Override
    public void onItemDeleteRequested(int index) {
        Draft item = this.drafts.get(index);
        new androidx.appcompat.app.AlertDialog.Builder(this.requireContext())
                .setTitle(R.string.delete)
                .setMessage(R.string.msg_delete_draft)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> deleteDraftAt(item, index, dialog, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void setListener(DraftListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds every grouping structure from drafts, dropping any filter and selection, then
     * refills the adapter.
     */
    public void regroupDrafts() {
        this.selectedCount = 0;
        draftGroups.clear();
        this.groups.clear();
        this.allGroups.clear();
        this.draftsByDay.clear();
        long lastGroupId = 0L;
        // Drafts on the same day as the previous one join the group keyed by the first draft's timestamp
        for (int i = 0; i < this.drafts.size(); i++) {
            long currentDate = this.drafts.get(i).createdAt / DateUtils.DAY_IN_MILLIS;
            long previousDate = i != 0 ? this.drafts.get(i - 1).createdAt / DateUtils.DAY_IN_MILLIS : 0L;
            // The condition holds when the previous draft's day number is not greater than the
            // current one's. With day numbers 19000, 19000, 18999, the second draft gives 0 and
            // joins the first group. The third gives 1 and starts a new group.
            if (i != 0 && previousDate - currentDate < 1L) {
                List<Draft> groupDrafts = this.draftsByDay.get(lastGroupId);
                if (groupDrafts == null) groupDrafts = new ArrayList<>();
                groupDrafts.add(this.drafts.get(i));
                this.draftsByDay.put(lastGroupId, groupDrafts);
            } else {
                // A new group is keyed by the full createdAt of its first draft, not by the day
                // number; if that value already keys a list, the draft is appended to it.
                lastGroupId = this.drafts.get(i).createdAt;
                List<Draft> groupDrafts = this.draftsByDay.get(lastGroupId);
                if (groupDrafts == null) groupDrafts = new ArrayList<>();
                groupDrafts.add(this.drafts.get(i));
                this.draftsByDay.put(lastGroupId, groupDrafts);
            }
        }
        // HashMap iteration order is unspecified, so the groups are sorted afterwards by
        // SlideGroup's natural ordering.
        List<Map.Entry<Long, List<Draft>>> list = new ArrayList<>(this.draftsByDay.entrySet());
        draftGroups = new ArrayList<>();
        for (Map.Entry<Long, List<Draft>> entry : list) {
            SlideGroup slideGroup = new SlideGroup();
            slideGroup.timestamp = entry.getKey();
            slideGroup.slides = entry.getValue();
            draftGroups.add(slideGroup);
            Logger.d("xxx draftlist : " + entry.getKey() + "___" + entry.getValue().size());
        }
        Collections.sort(draftGroups);
        adapter.clear();
        for (SlideGroup slideGroup : draftGroups) {
            // The section id is the key timestamp as a decimal string; selectedCount is 0 here
            // because it was reset at the top.
            DraftGroup draftGroup = new DraftGroup(
                    "" + slideGroup.timestamp,
                    slideGroup.slides,
                    this,
                    requireContext(),
                    this.selectedCount
            );
            this.groups.add(draftGroup);
            this.allGroups.add(draftGroup);
        }
        for (DraftGroup group : this.groups) {
            adapter.addGroup(group);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps a draft when the decimal string of its createdAt contains the query, so only digit
     * sequences match, and an empty query matches every draft and restores all sections. A query
     * of exactly one space returns early and leaves the display unchanged. Sections with no match
     * are left out; drafts and draftGroups are not changed.
     */
    public void filterDrafts(String query) {
        if (query.equals(" ")) {
            return;
        }
        this.groups.clear();
        String lowerQuery = query.toLowerCase();
        for (SlideGroup slideGroup : draftGroups) {
            List<Draft> filtered = new ArrayList<>();
            for (Draft draft : slideGroup.slides) {
                if (String.valueOf(draft.createdAt).toLowerCase().contains(lowerQuery)) {
                    filtered.add(draft);
                }
            }
            // The section is built before the size check but is kept only when it has at least one
            // match.
            DraftGroup draftGroup = new DraftGroup(
                    "" + slideGroup.timestamp,
                    filtered,
                    this,
                    requireContext(),
                    this.selectedCount
            );
            if (filtered.size() > 0) {
                this.groups.add(draftGroup);
            }
        }
        adapter.clear();
        for (DraftGroup group : this.groups) {
            adapter.addGroup(group);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onScrolled(int scrollY) {
    }

    /**
     * index is a position in the full drafts list; the preview's result comes back to
     * onActivityResult under request code 302.
     */
    @Override
    public void onItemClicked(int index) {
        Logger.d("xxx time: " +drafts.get(index).id +"___"+ drafts.get(index).title);
        Intent intent = new Intent(getContext(), PreviewActivity.class);
        intent.putExtra("key_draft_id", drafts.get(index).id);
        startActivityForResult(intent, 302);
    }

    /**
     * Opens the same preview as a click but takes the passed draft directly rather than looking it
     * up by index.
     */
    @Override
    public void onItemSend(@NonNull String groupId, int subIndex, Draft item) {
        Logger.d("xxx send: " + item.id);
        Intent intent = new Intent(getContext(), PreviewActivity.class);
        intent.putExtra("key_draft_id", item.id);
        startActivityForResult(intent, 302);
    }

    /**
     * Unlike updateSelectionState, this rebinds the whole adapter only when the total falls to 0;
     * other changes only update the section totals and the title.
     */
    @Override
    public void onItemSelectChanged(@NonNull String groupId, int parentIndex, Draft draft, int subIndex) {
        this.selectedCount = 0;
        for (DraftGroup group : this.groups) {
            this.selectedCount += group.getSelectedCount();
        }
        for (DraftGroup group : this.groups) {
            group.updateSelectedTotal(this.selectedCount);
        }
        if (this.selectedCount == 0) {
            adapter.notifyDataSetChanged();
        }
        this.updateSelectionTitle(this.selectedCount);
    }

    @Override
    public void onGroupTapped(@NonNull String groupId, @NonNull DraftGroup group) {
    }

    /**
     * For request 302 the list is reloaded whatever the result; the listener is told only when the
     * preview sets is_delete_draft to true.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 302) {
            if (data!= null && data.getBooleanExtra("is_delete_draft", false)) {
                try {
                    if (listener != null) {
                        listener.onDraftsChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            new LoadDraftsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_draft, container, false);
    }

    /**
     * Back first clears an active selection and stays on screen; only with nothing selected does
     * it leave.
     */
    @Override
    public void popBackSafely() {
        if(selectedCount > 0){
            for (DraftGroup group : this.groups) {
                group.clearSelection();
            }
            selectedCount = 0;
            adapter.notifyDataSetChanged();
            updateSelectionTitle(0);
        } else
        super.popBackSafely();
    }

    public interface DraftListener {
        void onDraftsChanged();
    }

    /**
     * Shows the progress bar, loads on a pool thread, then on the main thread replaces drafts,
     * sets the empty view, hides the progress bar and regroups.
     */
    private class LoadDraftsTask extends AsyncTask<Void, Void, List<Draft>> {
        @Override
        protected void onPostExecute(List<Draft> result) {
            super.onPostExecute(result);
            // drafts is cleared and refilled in place rather than reassigned, so the same list
            // object is kept.
            drafts.clear();
            drafts.addAll(result);
            emptyView.setVisibility(drafts.size() == 0 ? View.VISIBLE : View.GONE);
            progressBar.setVisibility(View.GONE);
            regroupDrafts();
        }

        @Override
        protected List<Draft> doInBackground(Void... params) {
            // The drafts are read on the background thread and put in drafts on the main thread
            // in onPostExecute, where the list is read.
            List<Draft> loaded = DraftManager.getInstance(getContext()).getAllDrafts();
            Logger.d("xxx drafts size " + loaded.size());
            return loaded;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }
    }
}
