/*
 * Shows the videos passed in the arguments bundle and narrows them as the user types in a search
 * field that opens already expanded. On a pick, it broadcasts the chosen video's key inside the
 * app and pops itself off the back stack. The base class calls setupViews once the view exists,
 * which loads the list, builds the adapter and wires the toolbar. Filtering and picking therefore
 * work only after that point.
 */
package com.landaria.slideshow.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.slideshow.model.VideoModel;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.util.ArrayList;
import java.util.List;

import app.core.SimpleVideoListAdapter;
import app.core.VideoListView;

public class VideoSearchFragment extends BaseNavigationFragment implements VideoListView.OnVideoPickedListener, SimpleVideoListAdapter.OnVideoItemClickListener {

    private RecyclerView videoList;
    private SimpleVideoListAdapter videoAdapter;
    private List<VideoModel> allVideos = new ArrayList<>();
    private List<VideoModel> filteredVideos = new ArrayList<>();
    private SearchView searchView;

    @Override
    public void onVideoSelected(int index) {
        // Index -1 means no item and is ignored; any other negative value is clamped to 0 below.
        if (index == -1) return;

        if (searchView != null) {
            searchView.clearFocus();
        }

        // The index is read against filteredVideos when a filter has produced results, otherwise
        // against allVideos. The key goes out under key_model, restricted to this app's package.
        requireContext().sendBroadcast(new Intent("ISlideshowMakeraction_choose_video").setPackage(requireContext().getPackageName())
                .putExtra("key_model",
                        (filteredVideos.size() == 0 ? allVideos.get(index < 0 ? 0 : index).getKey()
                                : filteredVideos.get(index < 0 ? 0 : index).getKey())));
        requireActivity().getSupportFragmentManager().popBackStack();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void setupViews() {
        loadVideos();
    }

    @Override
    public void onDestroy() {
        if (searchView != null) {
            searchView.clearFocus();
        }
        super.onDestroy();
    }

    private void onNavigationClick(View v) {
        closeSearch();
    }

    @Override
    public void onVideoDeselected(int index) {

    }

    /**
     * Returning false leaves the long press unconsumed.
     */
    @Override
    public boolean onVideoLongClick(int index) {
        return false;
    }

    /**
     * Replaces filteredVideos with the search result and hands it to the adapter. An empty result
     * makes onVideoSelected fall back to allVideos.
     */
    private void filterVideos(String query) {
        filteredVideos = MediaUtils.searchVideos(allVideos, query);
        videoAdapter.updateItems(filteredVideos);
    }

    /**
     * Requires newInstance to receive a bundle holding a parcelable VideoModel list under
     * list_video; a missing bundle or list throws NullPointerException here.
     */
    public void loadVideos() {
        allVideos.clear();
        List<VideoModel> videos = getArguments().getParcelableArrayList("list_video");
        allVideos.addAll(videos);
        videoAdapter = new SimpleVideoListAdapter(allVideos, this, getContext(), false);
        videoList = findView(R.id.rv_audio);
        videoList.setHasFixedSize(true);
        
        videoList.setLayoutManager(new LinearLayoutManager(getContext()));
        videoList.setAdapter(videoAdapter);

        Toolbar toolbar = findView(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener((v) -> onNavigationClick(v));
        toolbar.setTitle(R.string.select_file);
        // Clearing first stops a repeated call from inflating the search item twice.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_search);
        setupSearch(toolbar);
    }

    private void setupSearch(Toolbar toolbar) {
        MenuItem searchItem = toolbar.getMenu().findItem(R.id.item_search);
        searchView = (SearchView) searchItem.getActionView();
        // Unlimited width lets the field span the toolbar, and onActionViewExpanded opens it
        // without a tap.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                filterVideos(newText);
                return true;
            }
        });

    }

    public static VideoSearchFragment newInstance(Bundle bundle) {
        VideoSearchFragment fragment = new VideoSearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void closeSearch() {
        if (searchView != null) {
            searchView.clearFocus();
        }
        // Pops the fragment's own manager, unlike onVideoSelected, which pops the activity's.
        getFragmentManager().popBackStack();
    }
}
