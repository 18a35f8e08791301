/*
 * Runs the studio screen's list of saved videos. loadVideos reads them from DraftManager on a
 * background thread, sorts them and hands them to a VideoAdapter; the other methods act on one row
 * or on the adapter's selection. A row's options button records selectedPosition and opens a
 * VideoOptionsDialog, and every dialog action reads that field, so it must be set before any of
 * them runs. File work branches on MediaUtils.isAboveAndroid10(): when true, the stored content
 * URI is used through MediaUtils; otherwise the file is changed by path and MediaUtils updates the
 * media record. After deletes and renames, the parent StudioHost, if there is one, is told to
 * refresh.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.slideshow.exoplayer.ExoPlayerActivity;
import com.landaria.slideshow.model.ClipBase;
import com.landaria.slideshow.model.MediaItem;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the made videos and lets the user play, rename, delete and share them. It reports
 * selection changes to the parent fragment when that parent implements StudioHost.
 */
public class VideoListFragment extends StudioBaseFragment {

    /**
     * Source list for all position-based actions: methods taking a position read it with
     * videos.get. loadVideos refills this same object rather than replacing it.
     */
    private List<MediaItem> videos = new ArrayList<>();
    private List<MediaItem> spareVideos = new ArrayList<>();
    private VideoAdapter adapter;
    /**
     * Row whose options button was pressed last. onOptionsRequested sets it, and every
     * options-dialog action and renameVideo read it.
     */
    private int selectedPosition;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView emptyView;
    private VideoOptionsDialog optionsDialog ;
    // Only letters, digits, '_', '-' and spaces are accepted in file names
    private InputFilter fileNameFilter = (source, start, end, dest, dstart, dend) -> {
        for (int i = start; i < end; i++) {
            if (!Character.isLetterOrDigit(source.charAt(i))
                    && !Character.toString(source.charAt(i)).equals("_")
                    && !Character.toString(source.charAt(i)).equals("-")
                    && !Character.toString(source.charAt(i)).equals(" ")) {
                // Returning "" discards the whole inserted chunk, so pasting "a/b" inserts nothing
                // rather than "ab". Returning null below keeps the input as typed.
                return "";
            }
        }
        return null;
    };

    /**
     * Runs from the rename dialog's OK button. The name is trimmed first, so a name of only spaces
     * is refused with a toast and nothing is renamed.
     */
    private void confirmRename(EditText editText, DialogInterface dialogInterface, int i) {
        final String newName = editText.getText().toString().trim();
        if (TextUtils.isEmpty(newName)) {
            Toast.makeText(getActivity(), R.string.must_no_be_empty, Toast.LENGTH_SHORT).show();
        } else {
            renameVideo(newName);
        }
    }

    private void deleteVideo(int position, DialogInterface dialogInterface, int i) {
        // The dialog can be answered after the fragment is detached; the method then does nothing.
        if (!isAdded()) return;

        MediaItem item = videos.get(position);

        // On the content-URI branch, deletion needs the item's URI, so an item without one is
        // refused before anything changes.
        if (MediaUtils.isAboveAndroid10() && item.uri == null) {
            Toast.makeText(requireContext(), R.string.msg_delete_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        File file = new File(item.path);
        // Starts as success, so when the file is already gone, the list entry and draft record are
        // still removed.
        long deleted = 1;

        if (file.exists()) {
            if (MediaUtils.isAboveAndroid10()) {
                deleted = MediaUtils.deleteContentUri(requireContext(), Uri.parse(item.uri));
            } else {
                // On this branch the file is deleted directly, and MediaUtils is told about the
                // removed path only when that delete succeeded.
                if (!file.delete()) {
                    deleted = -1;
                } else {
                    MediaUtils.deleteVideoFile(requireContext(), item.path);
                }
            }
        }

        // -1 is the failure value for both branches; any other result counts as success.
        if (deleted == -1) {
            Toast.makeText(requireContext(), R.string.msg_delete_failed, Toast.LENGTH_SHORT).show();
        } else {
            DraftManager.getInstance(requireActivity()).delete(item);
            adapter.removeAt(position);
            adapter.notifyItemRemoved(position);
            Toast.makeText(requireContext(), R.string.msg_delete_success, Toast.LENGTH_SHORT).show();
        }

        // Any multi-select in progress is ended, whether or not the deleted item was part of it.
        if (adapter.isSelectionMode()) {
            adapter.clearSelection();
            adapter.setSelectionMode(false);
            adapter.notifyDataSetChanged();
        }

        StudioHost studioHost = getParentCallback();
        if (studioHost != null) {
            studioHost.refreshVideos();
        }

        if(videos.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void renameVideo(String newName) {
        MediaItem item = videos.get(selectedPosition);
        String oldPath = item.path;
        // Keeps the folder and the extension and swaps only the base name: "/movies/trip.mp4"
        // renamed to "beach" becomes "/movies/beach.mp4".
        String newPath = oldPath.substring(0, oldPath.lastIndexOf(File.separator)) +
                File.separator + newName + oldPath.substring(oldPath.lastIndexOf("."), oldPath.length());

        // A file already at the new path stops the rename before any file or record is touched.
        if (new File(newPath).exists()) {
            Toast.makeText(getActivity(), R.string.msg_title_exist, Toast.LENGTH_SHORT).show();
            return;
        }

        File oldFile = new File(oldPath);
        File newFile = new File(newPath);
        long renamed = 1;

        if (MediaUtils.isAboveAndroid10() && item.uri == null) {
            Toast.makeText(requireContext(), R.string.msg_rename_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        if (MediaUtils.isAboveAndroid10()) {
            renamed = MediaUtils.renameMediaEntry(newPath, Uri.parse(item.uri), requireContext());
        } else {
            // The boolean from File.renameTo is mapped to 1 or -1, so the single check below
            // covers both branches.
            renamed = oldFile.renameTo(newFile) ? 1 : -1;

            if (renamed != -1) {
                MediaUtils.updateVideoRecord(oldFile.getAbsolutePath(), newName, requireContext(), newPath);
            }
        }

        if (renamed == -1) {
            Toast.makeText(requireContext(), R.string.msg_rename_failed, Toast.LENGTH_SHORT).show();
        } else {
            // The in-memory item changes only on success. Then its row is redrawn and the stored
            // draft record is rewritten to match.
            item.title = new File(newPath).getName();
            item.path = newPath;

            adapter.notifyItemChanged(selectedPosition);
            DraftManager.getInstance(requireActivity()).update(item);
            Toast.makeText(requireContext(), R.string.msg_rename_success, Toast.LENGTH_SHORT).show();
            StudioHost studioHost = getParentCallback();

            if (studioHost != null) {
                studioHost.refreshVideos();
            }
        }
    }

    private void initViews() {
        progressBar = findView(R.id.progress_bar);
        emptyView = findView(R.id.tv_no_video);
        recyclerView = findView(R.id.rv_videos);
        // Options and playback callbacks act on a single row. Selection changes are passed up to
        // the parent.
        adapter = new VideoAdapter(requireContext(), videos, new VideoAdapter.OnVideoActionListener() {
            @Override
            public void onOptionsRequested(MediaItem item, int position) {
                selectedPosition = position;

                if (optionsDialog != null) {
                    optionsDialog.show();
                }
            }

            @Override
            public void onVideoClicked(MediaItem item, int position) {
                Intent intent = new Intent(requireActivity(), ExoPlayerActivity.class);

                // SINGLE_TOP reuses a player activity that is already on top of the task instead
                // of stacking a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("key_video_path", item.path);
                intent.putExtra("key_video_title", item.title);
                startActivity(intent);
            }

            @Override
            public void onEmptyStateChanged(boolean isEmpty) {
                emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onSelectionChanged(MediaItem item, int count) {
                StudioHost studioHost = getParentCallback();

                if (studioHost != null) {
                    // The count argument is ignored, and the adapter's own selected count is
                    // reported instead.
                    studioHost.updateSelectionCount(adapter.getSelectedCount());
                }
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
    }

    private void initOptionsDialog() {
        // Each option forwards selectedPosition, so the dialog acts on the row whose options
        // button opened it.
        optionsDialog = new VideoOptionsDialog(requireContext(), new VideoOptionsDialog.VideoOptionsListener() {
            @Override
            public void onRename() {
                showRenameDialog(selectedPosition);
            }

            @Override
            public void onDetails() {
                showDetails(selectedPosition);
            }

            @Override
            public void onOpenExternal() {
                openInExternalPlayer(selectedPosition);
            }

            @Override
            public void onDelete() {
                confirmDelete(selectedPosition);
            }

            @Override
            public void onShare() {
                shareVideo(selectedPosition);
            }
        });
    }

    private void onDeleteSelectedConfirmed(DialogInterface dialog, int which) {
        deleteSelected();
    }

    @Override
    public void confirmDeleteSelected() {
        // With nothing selected, a toast asks the user to choose first, and no dialog opens.
        if (adapter.getSelectedCount() == 0) {
            Toast.makeText(requireContext(), getString(R.string.choose_file), Toast.LENGTH_SHORT).show();
            return;
        }

        new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(R.string.delete)
                .setMessage(R.string.confirm_delete_videos)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> onDeleteSelectedConfirmed(dialog, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static VideoListFragment newInstance() {
        Bundle args = new Bundle();
        VideoListFragment fragment = new VideoListFragment();

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void toggleSelectAll() {
        // Selects all unless every item is already selected. With 3 videos and 2 selected, it
        // selects all 3; with 3 of 3 selected, it clears them.
        boolean selectAll = (adapter.getSelectedCount() != videos.size());

        for (MediaItem video : videos) {
            // Sets each item's own selected flag as well as the adapter's selection, so the two
            // agree.
            video.selected = selectAll;
        }

        if (selectAll) {
            adapter.selectAll();
        } else {
            adapter.clearSelection();
        }

        adapter.notifyDataSetChanged();

        StudioHost studioHost = getParentCallback();

        if (studioHost != null) {
            studioHost.updateSelectionCount(selectAll ? videos.size() : 0);
        }
    }

    @Override
    public void initialize() {
        // initViews must run before loadVideos, because the load task shows progressBar and hands
        // its result to the adapter.
        initViews();
        initOptionsDialog();
        loadVideos();
    }

    @Override
    public void confirmDelete(int position) {
        // An out-of-range position or a detached fragment makes it return without a dialog.
        if (!isValidPosition(position)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);

        // The delete lambda captures position now, so the item removed is the one chosen when the
        // dialog opened.
        builder.setTitle(R.string.delete)
                .setMessage(R.string.confirm_delete_videos)
                .setPositiveButton(R.string.delete, (dialog, which) -> deleteVideo(position, dialog, which))
                .setNegativeButton(android.R.string.cancel, null);

        builder.show();
    }

    /**
     * Items are removed by identity, not position, so earlier removals don't shift later ones. On
     * Android 10 and later, items without a content URI are skipped and stay listed. The failure
     * toast appears when any item was skipped or not deleted.
     */
    @Override
    public void deleteSelected() {
        List<MediaItem> selected = adapter.getSelectedItems();

        if (selected.isEmpty()) {
            return;
        }

        boolean failed = false;
        for (MediaItem item : selected) {
            if (MediaUtils.isAboveAndroid10() && item.uri == null) {
                failed = true;
                continue;
            }

            long deleted = 1;

            if (MediaUtils.isAboveAndroid10()) {
                deleted = MediaUtils.deleteContentUri(requireActivity(), Uri.parse(item.uri));
            } else {
                File file = new File(item.path);

                // On this branch, a path whose file is already missing counts as deleted and is
                // removed from the list.
                if (file.exists()) {
                    if (!file.delete()) {
                        deleted = -1;
                    }

                    if (deleted != -1) {
                        MediaUtils.deleteVideoFile(requireContext(), item.path);
                    }
                }
            }

            if (deleted != -1) {
                adapter.remove(item);
                DraftManager.getInstance(requireActivity()).delete(item);
            } else {
                failed = true;
            }
        }

        Toast.makeText(requireContext(), failed ? R.string.msg_delete_failed : R.string.msg_delete_success, Toast.LENGTH_SHORT).show();

        // Selection mode ends after a batch delete whatever the outcome. The whole list is redrawn
        // because several rows may be gone.
        adapter.clearSelection();
        adapter.setSelectionMode(false);
        adapter.notifyDataSetChanged();

        StudioHost studioHost = getParentCallback();
        if (studioHost != null) {
            studioHost.refreshVideos();
        }

        if (videos.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showDetails(int position) {
        if (!isValidPosition(position)) {
            return;
        }

        ClipBase clip = videos.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);

        // Shows title, full path and duration as plain text; the duration is formatted by
        // MediaUtils.formatDuration.
        builder.setTitle(R.string.detail)
                .setMessage(getString(R.string.title) + ": " + clip.title + "\n"
                        + "\n" + getString(R.string.path) + ":\n" + clip.path
                        + "\n\n" + getString(R.string.duration) + ": " + MediaUtils.formatDuration(clip.duration))
                .setPositiveButton(android.R.string.ok, null);

        builder.show();
    }

    @Override
    public void loadVideos() {
        // The thread-pool executor runs the load in parallel with other AsyncTasks instead of
        // queuing it behind them on the default serial executor.
        new LoadVideosTask().setContext(requireContext())
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void sortVideos() {
        // Sorts both the fragment's list and the list the adapter returns, so both follow
        // MediaItem's natural order whether or not they are the same object.
        Collections.sort(videos);
        Collections.sort(adapter.getItems());
        adapter.notifyDataSetChanged();
    }

    public List<MediaItem> getSpareVideos() {
        return spareVideos;
    }

    @Override
    public boolean isValidPosition(int position) {
        // Rejects negative positions and positions past the end. It then requires the fragment to
        // be attached, so that requireContext and startActivity can be called.
        if ((videos.size() > 0 && position > (videos.size() - 1)) || (position < 0)) {
            return false;
        }

        return isAdded();
    }

    @Override
    public void showRenameDialog(final int position) {
        if (!isValidPosition(position)) {
            return;
        }

        // Any exception while building or showing the dialog is printed, and no dialog appears.
        try {
            final ClipBase clip = videos.get(position);
            View view = View.inflate(requireContext(), R.layout.dialog_edit, null);
            EditText editText = view.findViewById(R.id.edit_text);
            // Pre-fills the title without its extension: "trip.mp4" becomes "trip". A title with
            // no dot is offered whole.
            String originalTitle = clip.title.lastIndexOf(".") > 0 ? clip.title.substring(0, clip.title.lastIndexOf(".")) : clip.title;

            editText.setText(originalTitle);
            // selectAll after placing the cursor highlights the whole name, so typing replaces it.
            editText.setSelection(originalTitle.length());
            editText.selectAll();
            // The filter is installed after setText, so the pre-filled title is not checked
            // against it.
            editText.setFilters(new InputFilter[]{fileNameFilter});

            Dialog dialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                    .setTitle(R.string.rename)
                    .setView(view)
                    .setPositiveButton(android.R.string.ok, (dialog1, which) -> confirmRename(editText, dialog1, which))
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();

            if (dialog.getWindow() != null) {
                // Asks for the soft keyboard to open together with the dialog.
                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openInExternalPlayer(int position) {
        if (isValidPosition(position)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // The file is exposed through FileProviderHelper's content URI, and the read grant
            // lets the chosen player open it. The MIME type is fixed to video/mp4.
            intent.setDataAndType(FileProviderHelper.getUriForFile(getContext(), new File(videos.get(position).path)), "video/mp4");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_studio, container, false);
    }

    @Override
    public void clearSelection() {
        adapter.clearSelection();
    }

    @Override
    public boolean hasSelection() {
        return adapter.getSelectedCount() > 0;
    }

    @Override
    public StudioHost getParentCallback() {
        Fragment parent = getParentFragment();

        // Returns null when there is no parent fragment or the parent is not a StudioHost; each
        // caller in this class checks for null.
        if (parent instanceof StudioHost) {
            return (StudioHost) parent;
        }

        return null;
    }

    @Override
    public void shareVideo(int position) {
        if (!isValidPosition(position)) {
            return;
        }

        MediaItem item = videos.get(position);
        
        // On the content-URI branch, an item without a URI makes share do nothing, with no
        // message.
        if (MediaUtils.isAboveAndroid10() && item.uri == null) {
            return;
        }

        Intent intent = new Intent();
        
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        // Sends the stored content URI when MediaUtils.isAboveAndroid10() is true, and a
        // FileProviderHelper URI for the path otherwise.
        intent.putExtra(Intent.EXTRA_STREAM, 
            MediaUtils.isAboveAndroid10() ? Uri.parse(item.uri)
              : FileProviderHelper.getUriForFile(requireContext(), new File(videos.get(position).path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
              
        // Wrapping the intent in a chooser lets the user pick the target app each time.
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    @Override
    public void filterVideos(String query) {
        // Filtering is left to the adapter; the videos list itself is not changed.
        adapter.filter(query);
    }

    private class LoadVideosTask extends AsyncTask<Void, Void, List<MediaItem>> {
        private WeakReference<Context> ctx;

        @Override
        protected void onPostExecute(List<MediaItem> videoList) {
            super.onPostExecute(videoList);

            // The result can arrive after the fragment is detached. In that case, or when the
            // context was already gone, the result is dropped and the progress bar stays visible.
            if (isAdded() && videoList != null) {
                videos.clear();
                // Refilled in place, so the videos object captured by the adapter and the
                // list-handling methods stays the same.
                videos.addAll(videoList);
                adapter.setItems(videos);
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(videos.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        protected List<MediaItem> doInBackground(Void... voids) {
            // The weak reference lets the context be collected while the query runs. If it was
            // collected, null is returned and onPostExecute ignores it.
            Context context = ctx.get();

            if (context != null) {
                List<MediaItem> list = DraftManager.getInstance(context).getAllVideos();
                // Sorting here keeps it off the main thread and uses MediaItem's natural order,
                // the same order sortVideos applies.
                Collections.sort(list);
                return list;
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the main thread before the background work starts, so the
            // progress bar appears immediately.
            progressBar.setVisibility(View.VISIBLE);
        }

        public LoadVideosTask setContext(Context context) {
            // Must be called before execute, since doInBackground reads this reference.
            ctx = new WeakReference<>(context);
            return this;
        }
    }
}
