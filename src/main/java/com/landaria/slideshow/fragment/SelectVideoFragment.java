/*
 * Lists device videos so the user can pick one to trim. setupViews builds the list UI and starts
 * LoadVideosTask, which queries MediaUtils off the main thread and fills allVideos and
 * filteredVideos when it finishes. The search box narrows filteredVideos, whose positions the
 * adapter shows and onItemClick indexes. A video picked from the list or from the system file
 * picker clears the stored trim settings and then opens TrimVideoFragment with its path, name and
 * duration.
 */
package com.landaria.slideshow.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.slideshow.model.AbsModel;
import com.landaria.slideshow.model.VideoModel;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.util.Logger;
import com.landaria.slideshow.util.PathUtils;
import com.landaria.slideshow.util.PreferenceUtils;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.util.ArrayList;
import java.util.List;

import app.core.AdBannerBuilder;
import app.core.SimpleVideoListAdapter;

public class SelectVideoFragment extends BaseNavigationFragment implements SimpleVideoListAdapter.OnVideoItemClickListener {


    /**
     * Full result of the last load; every search filters from this list.
     */
    private List<VideoModel> allVideos;
    /**
     * The list the adapter shows. onItemClick indexes into it, so it must be the same list that
     * was last handed to the adapter.
     */
    private List<VideoModel> filteredVideos;
    private SimpleVideoListAdapter videoAdapter;
    private RecyclerView recyclerView;
    private SearchView searchView;
    private Toolbar toolbar;
    private ProgressBar progressBar;
    private TextView emptyView;
    /**
     * Time of the last accepted item click, in ms.
     */
    private long lastClickTime = 0;

    @Override
    public void setupViews() {
        allVideos = new ArrayList<>();
        filteredVideos = new ArrayList<>();
        // The adapter receives filteredVideos itself, so the in-place refill in onPostExecute
        // shows up without a setVideos call.
        videoAdapter = new SimpleVideoListAdapter((ArrayList) filteredVideos, this, getContext(), false);
        toolbar = findView(R.id.toolbar);
        progressBar = findView(R.id.progressbar);
        emptyView = findView(R.id.tv_no_video);

        // Recycler View
        recyclerView = findView(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(videoAdapter);

        setupToolbar();
        loadBannerAd();

        // Runs on the shared thread pool instead of the default serial executor, so the query does
        // not queue behind other AsyncTasks.
        new LoadVideosTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void loadBannerAd() {
        FrameLayout container = findView(R.id.layout_ad_banner);
        AdBannerBuilder.with(requireActivity(), container).setAdUnitId(getString(R.string.admob_banner_id)).load();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 357 is the request code that openFilePicker passes. Other results and cancelled picks
        // only reach the log line at the end.
        if (requestCode == 357 && resultCode == Activity.RESULT_OK) {
            if (data == null || data.getData() == null) {
                Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                return;
            }

            String path = null;
            try {
                // The Uri's path is tried first as a file path. If PathUtils returns an empty
                // string, the full Uri is resolved instead. Any exception leaves path null, and
                // the next block reports that.
                String pathtemp = data.getData().getPath();
                if (!PathUtils.getRealPath(pathtemp).equals("")) {
                    path = PathUtils.getRealPath(pathtemp);
                } else {
                    path = PathUtils.getPathFromUri(this.getContext(), data.getData());
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

            try {
                if (path == null) {
                    Toast.makeText(requireContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                    return;
                }

                // When getVideoModel returns a model with an empty path, the fields are filled in
                // here from the path and the file's own metadata. Otherwise the model is used as
                // returned and the duration and extension checks are skipped.
                AbsModel model = MediaUtils.getVideoModel(requireContext(), path);
                if (model.getPath().equals("")) {
                    model.setPath(path);
                    // The name is the last segment after '/'; for example, '/storage/x/clip.mp4'
                    // gives 'clip.mp4'.
                    model.setName(path.split("/")[path.split("/").length - 1]);

                    Uri uri = Uri.parse(path);

                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(requireContext(), uri);
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    retriever.release();
                    // If the duration metadata is missing, parseLong throws here, outside the
                    // inner try, so the outer catch shows the cannot-cut message instead.
                    model.setDuration(Long.parseLong(time));

                    try {
                        // A zero or negative duration rejects the file before the trim screen
                        // opens.
                        if (Long.parseLong(time) <= 0) {
                            Toast.makeText(requireContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            model.setDuration(Long.parseLong(time));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String extension = MediaUtils.getFileExtension(path);
                    // Only these four extensions pass, and they are compared with the leading dot
                    // included.
                    if (!extension.equals(".mp4") && !extension.equals(".mkv") && !extension.equals(".mov") && !extension.equals(".avi")) {
                        Toast.makeText(requireContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // Trim state saved earlier is reset before the trim screen opens, on both the
                // picker path and the list path.
                clearTrimSettings();

                Bundle bundle = new Bundle();
                bundle.putParcelable("ISlideshowMakeraction_choose_video", model);
                addFragmentSafely(TrimVideoFragment.newInstance(model.getPath(), model.getName(), model.getDuration()), R.id.main_container, TRANSITION_NONE);
            } catch (Exception e) {
                Toast.makeText(getContext(), getString(R.string.can_not_cut_this_file), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
        Logger.d("xxx result 111111111");
    }

    /**
     * Reassigns filteredVideos to the search result and passes that same list to the adapter, so
     * onItemClick positions stay in step with what is shown. On an error the exception is printed
     * and the previous list stays.
     */
    private void filterVideos(String query) {
        try {
            filteredVideos = MediaUtils.searchVideos(allVideos,query);
            videoAdapter.setVideos(filteredVideos);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_video, container, false);
    }

    private void setupToolbar() {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.pick_a_video));
            toolbar.getMenu().clear();
            toolbar.inflateMenu(R.menu.menu_pick_file);
            toolbar.getMenu().findItem(R.id.item_pick_file).setOnMenuItemClickListener(item -> onPickFileMenuClicked(item));

            toolbar.setNavigationOnClickListener(view -> onNavigationClicked(view));

            MenuItem searchItem = toolbar.getMenu().findItem(R.id.item_search);

            searchView = (SearchView) searchItem.getActionView();
            // Replaces the search button's icon with the app's drawable, found through the
            // appcompat view id.
            ImageView searchIcon = searchView.findViewById(androidx.appcompat.R.id.search_button);
            searchIcon.setImageResource(R.drawable.ic_search);
            // Lets the expanded search box take the full toolbar width.
            searchView.setMaxWidth(Integer.MAX_VALUE);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    filterVideos(query);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // A cleared query shows the whole list again.
                    if (newText.isEmpty()) {
                        filterVideos(newText);
                    }
                    // Returning false leaves the default handling to SearchView; non-empty text
                    // does not filter until it is submitted.
                    return false;
                }
            });
        }
    }

    /**
     * Clears the search box's focus before the activity handles Back.
     */
    private void onNavigationClicked(View view) {
        if (searchView != null) {
            searchView.clearFocus();
        }
        activity.onBackPressed();
    }

    private boolean onPickFileMenuClicked(MenuItem item) {
        openFilePicker();
        // Returns false, so the menu click is not reported as consumed.
        return false;
    }

    private void openFilePicker() {
        Intent intent = new Intent();
        // Accepts any video MIME type; the extension check in onActivityResult applies only to
        // models built there by hand.
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_file)), 357);
    }

    @Override
    public void onItemChecked(int i) {

    }

    @Override
    public boolean onItemLongClick(int i) {
        return false;
    }

    @Override
    public void onItemClick(int i) {

        // A position of -1 returns before any list access.
        if (i == -1) {
            return;
        } else {
            if (isClickAllowed(lastClickTime)) {
                if (searchView != null) searchView.clearFocus();

                clearTrimSettings();

                VideoModel model = filteredVideos.get(i);
                addFragmentSafely(TrimVideoFragment.newInstance(model.getPath(), model.getName(), model.getDuration()), R.id.main_container, TRANSITION_NONE);
            }
        }
    }

    /**
     * Writes the four trim keys back to their reset values: false, 0, 0 and null. Both the list
     * path and the picker path call it.
     */
    public void clearTrimSettings() {
        PreferenceUtils.putBoolean(requireContext(), "key_save_state_trim_video", false);
        PreferenceUtils.putInt(requireContext(), "key_video_duration", 0);
        PreferenceUtils.putInt(requireContext(), "key_range_time", 0);
        PreferenceUtils.putString(requireContext(), "key_path_save", null);
    }

    /**
     * The parameter shadows the field, and the only caller passes the field. A click is accepted
     * when more than 500 ms have passed: with the last click at 2,000 and now at 2,600, the gap of
     * 600 passes, while a gap of exactly 500 is rejected.
     */
    private boolean isClickAllowed(long lastClickTime) {

        if (System.currentTimeMillis() - lastClickTime > 500L) {
            this.lastClickTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /**
     * The inner class holds a reference to the fragment, hence the lint suppression; its callbacks
     * touch the fragment's views directly.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadVideosTask extends AsyncTask<Void, Void, List<VideoModel>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The spinner shows while the query runs, and onPostExecute hides it.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(List<VideoModel> videos) {
            super.onPostExecute(videos);
            // Both lists are refilled in place here, on the main thread, rather than replaced, so
            // the adapter's reference stays the same. The filtered list starts as a full copy.
            allVideos.clear();
            allVideos.addAll(videos);
            filteredVideos.clear();
            filteredVideos.addAll(allVideos);
            progressBar.setVisibility(View.GONE);
            videoAdapter.notifyDataSetChanged();
            // The empty-state text shows only when the load returned no videos.
            emptyView.setVisibility(filteredVideos.size() == 0 ? View.VISIBLE :  View.GONE);
        }

        @Override
        protected List<VideoModel> doInBackground(Void... voids) {
            // Only the query runs here; the lists the adapter shows change in onPostExecute.
            return MediaUtils.getVideoModels(getContext(), 3, false);
        }
    }

    public static SelectVideoFragment newInstance() {
        Bundle args = new Bundle();

        SelectVideoFragment fragment = new SelectVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
