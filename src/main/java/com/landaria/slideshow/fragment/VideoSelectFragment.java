/*
 * Lets the user pick at least two device videos in a two-list multi-select view and sends them to
 * the export screen. setupViews builds the views, the selection manager and its adapters,
 * registers a broadcast receiver, then sets up the toolbar. The search menu item opens a search
 * screen listing the videos not yet selected, and a broadcast carrying a video's path moves that
 * video from the list into the selection. The save button reads the current selection, sums the
 * durations and opens ExportVideoListFragment with both.
 */
package com.landaria.slideshow.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.landaria.slideshow.model.VideoModel;
import com.landaria.slideshow.util.AppConstants;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.videomaker.videoeditor.R;
import com.yalantis.multiselection.lib.MultiSelectBuilder;
import com.yalantis.multiselection.lib.MultiSelect;

import java.util.ArrayList;
import java.util.List;

import app.core.SelectedVideoAdapter;
import app.core.VideoListAdapter;

public class VideoSelectFragment extends BaseNavigationFragment implements View.OnClickListener {
    private Toolbar toolbar;
    private MultiSelect<VideoModel> selectionManager;
    private ImageView saveButton;
    private TextView emptyText;
    private View contentContainer;

    /**
     * Replaced by the selection manager's list each time it is read, on save and on search; not
     * kept in step between those reads.
     */
    private List<VideoModel> selectedVideos = new ArrayList<>();
    private List<VideoModel> allVideos = new ArrayList<>();
    private VideoListAdapter videoAdapter;
    private SelectedVideoAdapter selectedAdapter;

    // Moves a video chosen elsewhere from the list into the selection
    private BroadcastReceiver chooseVideoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAdded()) {
                return;
            }
            if (intent != null && intent.getAction() != null) {
                if ("ISlideshowMakeraction_choose_video".equals(intent.getAction())) {
                    String key = intent.getExtras().getString("key_model");
                    // Compares the key_model path with each listed video's path and moves every
                    // match to the selected list.
                    for (int k = 0; k < videoAdapter.getItems().size(); k++) {
                        if (videoAdapter.getItems().get(k).getPath().equals(key)) {
                            // removeItemAt takes the video out of the list.
                            VideoModel model = videoAdapter.removeItemAt(k);
                            selectedAdapter.addVideo(model, false);
                        }
                    }
                }
            }
        }
    };

    public static VideoSelectFragment newInstance() {

        Bundle args = new Bundle();

        VideoSelectFragment fragment = new VideoSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.item_search) {
            // Builds the search list from a fresh media query rather than from allVideos, then
            // drops each video whose path matches a current selection.
            List<VideoModel> videoModelList = MediaUtils.getVideoModels(requireContext(),
                    0,
                    true);

            if (selectionManager.getSelectedItems().size() > 0) {
                selectedVideos = selectionManager.getSelectedItems();
                for (VideoModel videoModel : selectedVideos) {
                    for (VideoModel model : videoModelList) {
                        if (videoModel.getPath().equals(model.getPath())) {
                            // The break right after remove leaves the inner loop before its
                            // iterator advances again, which avoids a
                            // ConcurrentModificationException and removes only the first entry
                            // with that path.
                            videoModelList.remove(model);
                            break;
                        }
                    }
                }
            }
            Bundle args = new Bundle();
            args.putInt("data_choose_file", 1);
            // The cast requires the list returned by MediaUtils to be an ArrayList at run time.
            args.putParcelableArrayList("list_video", (ArrayList<? extends Parcelable>) videoModelList);
            addFragmentSafely(
                    VideoSearchFragment.newInstance(args),
                    R.id.main_container, TRANSITION_NONE
            );
        }
        // Returns true for every item, so the click counts as handled even when it is not the
        // search item.
        return true;
    }

    private void onNavigationClick(View view) {
        // Routes the toolbar back arrow through the activity's back handling, as if the back key
        // were pressed.
        activity.onBackPressed();
    }

    /**
     * Must run before builder.build(), because both adapters are attached to the builder here.
     */
    private void setupList(MultiSelectBuilder<VideoModel> builder) {
        allVideos = MediaUtils.getVideoModels(getContext(), 2, true);
        videoAdapter = new VideoListAdapter(getContext(), i -> onVideoClicked(i));
        selectedAdapter = new SelectedVideoAdapter(getContext(), i -> onSelectedRemoved(i));
        videoAdapter.setItems(allVideos);
        builder.withUnselectedAdapter(videoAdapter).withSelectedAdapter(selectedAdapter);
        // With zero videos only the empty-state text shows; otherwise only the selection content
        // shows.
        emptyText.setVisibility(allVideos.size() == 0 ? View.VISIBLE : View.GONE);
        contentContainer.setVisibility(allVideos.size() == 0 ? View.GONE : View.VISIBLE);
    }

    private void onVideoClicked(int i) {
        // Both adapters report clicks by position, and the selection manager holds the selection
        // state they change.
        selectionManager.select(i);
    }

    private void onSelectedRemoved(int i) {
        selectionManager.deselect(i);
    }

    @Override
    public void setupViews() {
        initViews();
        setupToolbar();
    }

    public void updateSelectedVideos() {
        selectedVideos = selectionManager.getSelectedItems();
    }

    @Override
    @Nullable
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_details_select_folder, container, false);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_save) {
            updateSelectedVideos();
            // Fewer than two selected videos shows a toast and goes no further.
            if (selectedVideos.size() < 2) {
                Toast.makeText(getContext(), getString(R.string.you_need_to_have), Toast.LENGTH_SHORT)
                        .show();
            } else {
                // Example: durations 4000, 5500 and 2500 give a total of 12000, stored under
                // video_duration next to the list.
                long totalDuration = 0;
                for (VideoModel video : selectedVideos) {
                    totalDuration += video.getDuration();
                }
                Bundle args = new Bundle();
                args.putParcelableArrayList("list_video", (ArrayList<? extends Parcelable>) selectedVideos);
                args.putLong("video_duration", totalDuration);
                addFragmentSafely(ExportVideoListFragment.newInstance(args), R.id.main_container, TRANSITION_NONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example if initViews never ran; that case is only logged.
            requireContext().unregisterReceiver(chooseVideoReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public void initViews() {
        saveButton = findView(R.id.iv_save);
        saveButton.setOnClickListener(this);
        emptyText = findView(R.id.tv_no_audio);
        contentContainer = findView(R.id.viewDetailsSelectFolder);
        MultiSelectBuilder<VideoModel> builder = new MultiSelectBuilder<>(VideoModel.class)
                .withContext(requireActivity())
                .mountOn((ViewGroup) findView(R.id.viewDetailsSelectFolder))
                .withSidebarWidth(62.0F);
        setupList(builder);
        // Built only after setupList has given the builder its adapters; the click handlers and
        // the save and search paths all rely on it.
        selectionManager = builder.build();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ISlideshowMakeraction_choose_video");
        // Registered each time initViews runs, and unregistered only in onDestroy. Not exported
        // (below API 33, the sender must hold the app's signature permission), so only broadcasts
        // from within the app move a video into the selection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requireContext().registerReceiver(chooseVideoReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireContext().registerReceiver(chooseVideoReceiver, filter, AppConstants.BROADCAST_PERMISSION, null);
        }
    }

    public void setupToolbar() {
        toolbar = findView(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));
        toolbar.setTitle(getString(R.string.select_file));

        // Clearing first keeps the menu items from being added twice if setupToolbar runs again.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_details_gallery_folder);
        toolbar.setOnMenuItemClickListener(item -> onMenuItemClick(item));
    }
}
