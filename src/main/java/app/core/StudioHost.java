/*
 * Hosts two tab fragments in one container, showing one and hiding the other, and forwards toolbar
 * search, sort, select-all and delete to the shown tab, found by tag. The tabs report their
 * selection back through updateSelectionCount, which switches the title and the delete action.
 * Back first clears a selection and only leaves when there is none; the drafts list is added over
 * this screen and reports through onDraftsChanged.
 */
package app.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.tabs.TabLayout;
import com.landaria.slideshow.fragment.BaseNavigationFragment;
import com.landaria.slideshow.videomaker.videoeditor.R;

/**
 * "My studio", opened from the main menu: the made videos (VideoListFragment) and made photos
 * (MyStudioFragment) as tabs of child fragments, a toolbar that searches, sorts, selects all and
 * deletes the selection in the shown tab, and the drafts (DraftListFragment) opened over it.
 */
public class StudioHost extends BaseNavigationFragment implements DraftListFragment.DraftListener {
    /**
     * The tags are how the tabs are found again, including after the children are restored.
     */
    private static final String TAG_VIDEOS = "videos", TAG_PHOTOS = "photos";
    private Toolbar toolbar;
    private TabLayout tabLayout;

    public static StudioHost newInstance() {
        StudioHost fragment = new StudioHost();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_studio, container, false);
    }

    @Override
    public void setupViews() {
        toolbar = findView(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(v -> popBackSafely());
        toolbar.inflateMenu(R.menu.menu_studio);
        toolbar.setOnMenuItemClickListener(this::onMenuItemClick);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Both submit and each typed change filter the shown tab, so results follow the text as it
        // is typed.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return onQueryTextChange(query);
            }

            @Override
            public boolean onQueryTextChange(String query) {
                StudioBaseFragment tab = getCurrentTab();
                if (tab != null) tab.filterVideos(query);
                return true;
            }
        });

        FragmentManager fm = getChildFragmentManager();
        // Adds the tabs only when none were restored, so recreating the view does not stack a
        // second pair; commitNow makes them findable by tag at once, which showTab below relies
        // on.
        if (fm.findFragmentByTag(TAG_VIDEOS) == null) {
            fm.beginTransaction()
                    .add(R.id.studio_container, VideoListFragment.newInstance(), TAG_VIDEOS)
                    .add(R.id.studio_container, MyStudioFragment.newInstance(), TAG_PHOTOS)
                    .commitNow();
        }
        tabLayout = findView(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.videos));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.photos));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Leaving a tab clears its selection, so a selection never survives hidden behind
                // the other tab.
                StudioBaseFragment shown = getTab(tab.getPosition());
                if (shown != null && shown.hasSelection()) shown.clearSelection();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Falls back to tab 0 when TabLayout reports no selection as -1.
        showTab(tabLayout.getSelectedTabPosition() < 0 ? 0 : tabLayout.getSelectedTabPosition());
        // Fills in the drafts count now that the toolbar exists.
        onDraftsChanged();
    }

    private StudioBaseFragment getTab(int position) {
        // Any position other than 0 maps to the photos tab.
        return (StudioBaseFragment) getChildFragmentManager().findFragmentByTag(position == 0 ? TAG_VIDEOS : TAG_PHOTOS);
    }

    private StudioBaseFragment getCurrentTab() {
        // Null until setupViews has found the tab layout; a -1 selection is read as tab 0.
        return tabLayout == null ? null : getTab(Math.max(tabLayout.getSelectedTabPosition(), 0));
    }

    /**
     * Only two tabs exist, so 1 - position is the other one: position 1 shows photos and hides
     * videos.
     */
    private void showTab(int position) {
        getChildFragmentManager().beginTransaction()
                .show(getTab(position))
                .hide(getTab(1 - position))
                .commitNow();
        // Resets the title and hides delete, as if nothing were selected.
        updateSelectionCount(0);
    }

    private boolean onMenuItemClick(MenuItem item) {
        StudioBaseFragment tab = getCurrentTab();
        int id = item.getItemId();
        // Drafts open even when no tab is found; every other action needs a tab and returns false
        // without one, leaving the item unhandled.
        if (id == R.id.action_drafts) {
            // Added into this fragment's own container id, over the studio, with this as its draft
            // listener.
            addFragmentSafely(DraftListFragment.newInstance(this), getId(), TRANSITION_NONE);
        } else if (tab == null) {
            return false;
        } else if (id == R.id.action_select_all) {
            tab.toggleSelectAll();
        } else if (id == R.id.action_delete_all) {
            tab.confirmDeleteSelected();
        } else if (id == R.id.action_sort) {
            tab.sortVideos();
        } else {
            return false;
        }
        return true;
    }

    /** The shown tab's selection: "N selected" and the delete action while N > 0. */
    public void updateSelectionCount(int count) {
        // Returns early when called before setupViews has set the toolbar. For example a count of
        // 3 shows the selected_count text formatted with 3 and makes delete visible; 0 restores
        // the studio title and hides delete.
        if (toolbar == null) return;
        toolbar.setTitle(count > 0 ? getString(R.string.selected_count, count) : getString(R.string.my_studio));
        toolbar.getMenu().findItem(R.id.action_delete_all).setVisible(count > 0);
    }

    /** After a photo was renamed or deleted: the tab has left selection mode. */
    public void refresh() {
        updateSelectionCount(0);
    }

    /** After a video was renamed or deleted: the tab has left selection mode. */
    public void refreshVideos() {
        updateSelectionCount(0);
    }

    /** Shows the number of drafts on the drafts action. */
    @Override
    public void onDraftsChanged() {
        // Skipped while detached, since requireContext would throw without a context.
        if (toolbar == null || getContext() == null) return;
        // Counts by loading the full draft list each time.
        int count = DraftManager.getInstance(requireContext()).getAllDrafts().size();
        toolbar.getMenu().findItem(R.id.action_drafts).setTitle(getString(R.string.drafts) + " (" + count + ")");
    }

    /** Back clears the shown tab's selection first, then leaves. */
    @Override
    public void popBackSafely() {
        StudioBaseFragment tab = getCurrentTab();
        // For example, with two videos selected, one back press clears them and resets the title;
        // the next one leaves.
        if (tab != null && tab.hasSelection()) {
            tab.clearSelection();
            updateSelectionCount(0);
        } else {
            super.popBackSafely();
        }
    }
}
