/*
 * Shows the project's clips in a horizontal strip that supports selecting, removing, editing and
 * dragging. setupViews copies the clips from ProjectManager into a local list that is shared with
 * PhotoTimelineAdapter. The adapter calls the TimelineListener-style callbacks here, which update
 * that list and report to the host activity. The host must implement TimelineListener, because
 * every report casts the activity to it. Editing a clip launches ImageEditActivity with request
 * code 32, and onActivityResult writes the edited path back at the remembered index.
 */
package com.landaria.slideshow.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.FadeSwipeCallback;
import app.core.ProjectManager;
import app.core.PhotoTimelineAdapter;

import com.landaria.slideshow.libeditimage.ImageEditActivity;
import com.landaria.slideshow.model.ClipItem;
import com.landaria.slideshow.util.Logger;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.util.ArrayList;
import java.util.List;

public class TimelinePreviewFragment extends BaseNavigationFragment implements PhotoTimelineAdapter.TimelineItemListener {

    private static final String TAG = TimelinePreviewFragment.class.getName();

    /**
     * Shared by reference with the adapter, so it is modified in place and never replaced.
     */
    private List<ClipItem> items = new ArrayList<>();
    private PhotoTimelineAdapter adapter;
    private RecyclerView recyclerView;

    private ItemTouchHelper itemTouchHelper;
    private ItemTouchHelper.Callback touchCallback;

    /**
     * Index of the clip sent for editing; -1 until the first edit.
     */
    private int editIndex = -1;

    public static TimelinePreviewFragment newInstance() {

        Bundle args = new Bundle();
        TimelinePreviewFragment fragment = new TimelinePreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void notifyHost() {
        if(isAdded()) {
            ((TimelineListener) requireActivity()).onPreviewHidden();
        }
    }

    private boolean isValidIndex(int position) {
        // Rejects -1 and anything past the end; with 5 clips, 4 passes but 5 fails.
        if(position!=-1 && position<=items.size()-1) {
            return true;
        }
        return false;
    }

    private void scrollToPosition(int position) {
        recyclerView.scrollToPosition(position);
    }

    private void publishItems() {
        if(isAdded()) {
            ((TimelineListener) requireActivity()).onListChanged(this.items);
        }
    }

    @Override
    public void onItemSelected(int position) {
        if(isAdded() && isValidIndex(position)) {
            notifyHost();
            ((TimelineListener) requireActivity()).onItemSelected(position);
        }
    }

    @Override
    public void onScrollToItem(int position) {
        // The scroll runs 200 ms later on the current thread's looper, while the list is published
        // to the host at once.
        new Handler().postDelayed(() -> scrollToPosition(position), 200);
        publishItems();
    }

    @Override
    public void onItemRemove(int position) {
        if(isAdded()) {
            // A project must keep at least three clips, so with 3 or fewer the removal is refused
            // with a toast.
            if(items.size()<=3) {
                Toast.makeText(requireContext(), getString(R.string.atleast_three_image), Toast.LENGTH_SHORT).show();
                return;
            }
            if(isValidIndex(position)) {
                items.remove(position);
                adapter.removeItem(position);
                publishItems();
                // After a removal the strip moves to the previous clip; removing the first clip
                // leaves the scroll position alone.
                if(position>0) scrollToPosition(position-1);
            }
        }
    }

    @Override
    public void setupViews() {

        // Reloads from ProjectManager each time the views are set up, dropping any local changes
        // not yet published.
        items.clear();
        items.addAll(ProjectManager.getInstance().getClips());

        // The adapter receives this fragment as its listener, so its callbacks land in the
        // overrides below.
        adapter = new PhotoTimelineAdapter(this.items, requireContext(), this);

        recyclerView = findView(R.id.rv_timeline_preview);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(this.adapter);

        // FadeSwipeCallback wraps the adapter, and the helper uses it for swipe and drag gestures
        // on the strip.
        touchCallback = new FadeSwipeCallback(adapter);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Requires setupViews to have run first, since it uses the adapter; it does not publish to the
     * host.
     */
    public void setItems(List<ClipItem> items) {
        this.items.clear();
        this.items.addAll(items);
        adapter.refresh();
    }

    @Override
    public void scrollTo(int position) {
        recyclerView.scrollToPosition(position);
    }

    @Override
    public void onEditItem(int position) {
        if(isAdded() && isValidIndex(position)) {

            editIndex = position;
            // The host hears that the preview is hidden before the editor opens.
            notifyHost();

            Intent intent = new Intent(requireContext(), ImageEditActivity.class);
            // The extra keys here must match the ones ImageEditActivity reads, and the result is
            // read back under the same path key.
            intent.putExtra("com.libedit.edit.PHOTO_TYPE", 2);
            intent.putExtra("com.libedit.edit.KEY_PHOTO_PATH", items.get(position).path);
            startActivityForResult(intent, 32);
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder holder) {
        // Starts a drag for this holder through the helper attached in setupViews.
        itemTouchHelper.startDrag(holder);
        notifyHost();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 32) {

            if(resultCode == Activity.RESULT_OK) {

                if(data!=null && editIndex!=-1) {

                    String resultPath = data.getStringExtra("com.libedit.edit.KEY_PHOTO_PATH");
                    // A successful result without a path leaves the clip unchanged.
                    if(resultPath==null) {
                        return;
                    }

                    // The edited clip is a fresh ClipItem that carries only the new path.
                    ClipItem item = new ClipItem();
                    item.path = resultPath;
                    items.set(editIndex, item);
                    adapter.updateItem(editIndex);

                    publishItems();

                    Logger.debug("xxx result edit: "+data.getStringExtra("com.libedit.edit.KEY_PHOTO_PATH")+" index="+editIndex);
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_timeline_preview, container, false);
    }

    public interface TimelineListener {

        void onItemSelected(int position);

        void onPreviewHidden();

        void onListChanged(List<ClipItem> items);
    }
}
