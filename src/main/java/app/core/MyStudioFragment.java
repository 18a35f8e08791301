/*
 * Lists the saved clips from DraftManager in a RecyclerView and lets the user preview, share,
 * open, rename, inspect and delete them, one at a time or as a selection. initialize builds the
 * views and adapter, then the options dialog, then starts a background load whose sorted result
 * replaces the videos list and goes to the adapter. A long press stores selectedPosition and opens
 * the options dialog, and all of its callbacks act on that stored position. File changes go
 * through the item's content URI on Android 10 and later and through java.io.File before that.
 * After a successful rename or delete, the adapter, DraftManager and the parent StudioHost (if
 * there is one) are updated.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.slideshow.activity.PreviewPhotoActivity;
import com.landaria.slideshow.model.ClipItem;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MyStudioFragment extends StudioBaseFragment {

    /**
     * Backing list for the rows. LoadVideosTask refills it, and the positions passed in by the
     * adapter and the dialogs index into it.
     */
    private List<ClipItem> videos = new ArrayList<>();
    private VideoAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Row that was last long-pressed. The options dialog callbacks and renameSelected read it, so
     * it must be set before the dialog opens.
     */
    private int selectedPosition;
    private VideoOptionsDialog optionsDialog;
    private ProgressBar progressBar;
    private List<ClipItem> allVideos = new ArrayList<>();

    /**
     * Runs when OK is pressed in the rename dialog. The text is trimmed first, so a name made only
     * of spaces gets a toast and nothing is renamed.
     */
    private void onRenameConfirmed(EditText editText, DialogInterface dialog, int which) {
        String newName = editText.getText().toString().trim();
        if (!TextUtils.isEmpty(newName)) {
            renameSelected(newName);
        } else {
            Toast.makeText(getActivity(), R.string.must_no_be_empty, Toast.LENGTH_SHORT).show();
        }
    }

    // Only letters, digits, '_', '-' and spaces are allowed in a file name
    private InputFilter fileNameFilter = (source, start, end, dest, dstart, dend) -> {
        // Checks each inserted character. One disallowed character rejects the whole insertion,
        // because an empty result replaces the input with nothing, while null keeps the input as
        // typed. For example, pasting "a.b" inserts nothing because of the dot.
        for (int i = start; i < end; i++) {
            if (!Character.isLetterOrDigit(source.charAt(i))
                    && !Character.toString(source.charAt(i)).equals("_")
                    && !Character.toString(source.charAt(i)).equals("-")
                    && !Character.toString(source.charAt(i)).equals(" ")) {
                return "";
            }
        }
        return null;
    };

    /**
     * Renames the file of the row at selectedPosition on disk or through its content URI, then
     * updates the row, DraftManager and the host. It gives up with a toast if the target exists or
     * the rename fails.
     */
    private void renameSelected(String newName) {
        ClipItem videoItem = videos.get(selectedPosition);
        String oldPath = videoItem.path;
        // Keeps the directory and always uses a .jpg extension: with path /x/y/old.jpg and the
        // name trip, the result is /x/y/trip.jpg.
        String newPath = oldPath.substring(0, oldPath.lastIndexOf(File.separator)) +
                File.separator + newName + ".jpg";

        // An existing target stops the rename before anything is touched, so it never overwrites
        // another file.
        if (new File(newPath).exists()) {
            Toast.makeText(getActivity(), R.string.msg_title_exist, Toast.LENGTH_SHORT).show();
            return;
        }

        File oldFile = new File(oldPath);
        File newFile = new File(newPath);

        // On Android 10 and later the rename goes through the item's content URI, so an item
        // without one cannot be renamed.
        if (MediaUtils.isAboveAndroid10() && videoItem.uri == null) {
            Toast.makeText(requireContext(), R.string.msg_rename_failed, Toast.LENGTH_SHORT).show();
            return;
        }

        long result;
        if (MediaUtils.isAboveAndroid10()) {
            result = MediaUtils.renameMediaRecord(newPath,
                    Uri.parse(videoItem.uri), requireContext()
            );
        } else {
            // Below Android 10 the file is renamed directly, and the media record is updated only
            // if that rename succeeded. -1 is the failure value tested below for both branches.
            result = oldFile.renameTo(newFile) ? 1 : -1;
            if (result != -1)
                MediaUtils.updateImageRecord(oldFile.getAbsolutePath(),
                        newName, requireContext(), newPath);
        }

        if (result == -1) {
            Toast.makeText(requireContext(), R.string.msg_rename_failed, Toast.LENGTH_SHORT).show();
        } else {
            // The name keeps its extension, which showRenameDialog strips again before editing.
            videoItem.name = new File(newPath).getName();
            videoItem.path = newPath;

            // Only this row is redrawn; renaming does not change the order, so the position still
            // points at the same item.
            adapter.notifyItemChanged(selectedPosition);
            // Hands the updated item to DraftManager, the same source LoadVideosTask reads from.
            DraftManager.getInstance(requireActivity()).updateItem(videoItem);
            Toast.makeText(requireContext(), R.string.msg_rename_success, Toast.LENGTH_SHORT).show();
            StudioHost studioHost = getParentCallback();
            if (studioHost != null)
                studioHost.refresh();
        }
    }

    /**
     * optionsDialog is still null while this runs, because initialize creates it afterwards;
     * onItemLongClick checks for that.
     */
    private void initViews() {
        progressBar = findView(R.id.progress_bar);
        emptyView = findView(R.id.tv_no_video);
        recyclerView = findView(R.id.rv_videos);

        // The adapter callbacks send long presses to the options dialog, selection changes to the
        // host's counter, taps to the preview screen and empty-state changes to emptyView.
        adapter = new VideoAdapter(requireContext(), videos, new VideoAdapter.VideoAdapterListener() {
            @Override
            public void onItemLongClick(ClipItem clipBase, int position) {
                MyStudioFragment.this.selectedPosition = position;
                if (optionsDialog != null) optionsDialog.show();
            }

            @Override
            public void onSelectionChanged(ClipItem clipBase, int position) {
                StudioHost studioHost = getParentCallback();
                if (studioHost != null)
                    studioHost.updateSelectionCount(adapter.getSelectedCount());
            }

            @Override
            public void onPreview(ImageView v, ClipItem clipBase, int position) {
                // Both branches open PreviewPhotoActivity with the clip path. From Lollipop on,
                // the tapped image is animated as a shared element under the name profile.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Intent intent = new Intent(requireActivity(), PreviewPhotoActivity.class);
                    intent.putExtra("key_photo_path", clipBase.path);
                    ActivityOptionsCompat activityOptions =
                            ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), v, "profile");
                    startActivity(intent, activityOptions.toBundle());
                } else {
                    Intent intent = new Intent(requireActivity(), PreviewPhotoActivity.class);
                    intent.putExtra("key_photo_path", clipBase.path);
                    startActivity(intent);
                }
            }

            @Override
            public void onEmptyChanged(boolean empty) {
                emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
    }

    private void initOptionsDialog() {
        // Each option reads selectedPosition when it is chosen, not when the dialog is built, so
        // it acts on the row that was last long-pressed.
        optionsDialog = new VideoOptionsDialog(requireContext(), new VideoOptionsDialog.VideoOptionsListener() {
            @Override
            public void onShare() {
                shareVideo(selectedPosition);
            }

            @Override
            public void onRename() {
                showRenameDialog(selectedPosition);
            }

            @Override
            public void onOpenExternal() {
                openInExternalPlayer(selectedPosition);
            }

            @Override
            public void onDetails() {
                showDetails(selectedPosition);
            }

            @Override
            public void onDelete() {
                confirmDelete(selectedPosition);
            }
        });
    }

    private void onDeleteSelectedConfirmed(DialogInterface dialog, int which) {
        deleteSelected();
    }

    @Override
    public void confirmDeleteSelected() {
        // With nothing selected only a toast appears; otherwise deletion waits for the user to
        // confirm.
        if (adapter.getSelectedCount() == 0) {
            Toast.makeText(requireContext(),
                    getString(R.string.choose_file), Toast.LENGTH_SHORT).show();
        } else {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(R.string.delete)
                    .setMessage(R.string.confirm_delete_videos)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> onDeleteSelectedConfirmed(dialog, which))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    public static MyStudioFragment newInstance() {
        Bundle args = new Bundle();
        MyStudioFragment fragment = new MyStudioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void toggleSelectAll() {
        // Selects all unless everything is already selected. With 5 items and 3 selected, all 5
        // become selected; with 5 of 5 selected, the selection is cleared. Both the item flags and
        // the adapter's own selection are updated.
        boolean selectAll = adapter.getSelectedCount() != videos.size();
        for (ClipItem videoItem : videos)
            videoItem.selected = selectAll;
        if (selectAll) adapter.selectAll();
        else adapter.clearSelection();
        adapter.notifyDataSetChanged();
        StudioHost studioHost = getParentCallback();
        if (studioHost != null)
            studioHost.updateSelectionCount(selectAll ? videos.size() : 0);
    }

    @Override
    public void initialize() {
        // Views and adapter are created first because LoadVideosTask writes into them when it
        // finishes.
        initViews();
        initOptionsDialog();
        loadVideos();
    }

    @Override
    public void confirmDelete(int position) {
        if (isValidPosition(position)) {
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);
            builder.setTitle(R.string.delete)
                    .setMessage(R.string.confirm_delete_videos)
                    .setPositiveButton(R.string.delete, (dialog, which) -> deleteVideoAt(position, dialog, which))
                    .setNegativeButton(android.R.string.cancel, null);
            builder.show();
        }
    }

    private void deleteVideoAt(int position, DialogInterface dialog, int which) {
        // The dialog can be answered after the fragment is detached. Nothing happens then, because
        // requireContext would throw.
        if (isAdded()) {
            ClipItem videoItem = videos.get(position);
            File file = new File(videoItem.path);
            if (MediaUtils.isAboveAndroid10() && videoItem.uri == null) {
                Toast.makeText(requireContext(), R.string.msg_delete_failed,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // Starts as success, so a file already missing from disk counts as deleted and its row
            // and draft entry are still removed.
            long result = 1;
            if (file.exists()) {
                if (MediaUtils.isAboveAndroid10()) {
                    result = MediaUtils.deleteContentUri(requireContext(),
                            Uri.parse(videoItem.uri));
                } else {
                    if (!file.delete()) {
                        result = -1;
                    } else {
                        // MediaUtils.deleteVideoFile is called only after the file itself was
                        // deleted.
                        MediaUtils.deleteVideoFile(requireContext(), videoItem.path);
                    }
                }
            }

            if (result == -1) {
                Toast.makeText(requireContext(), R.string.msg_delete_failed,
                        Toast.LENGTH_SHORT).show();
            } else {
                // The draft entry and the row are removed only on success; a failed delete leaves
                // both in place.
                DraftManager.getInstance(requireActivity()).deleteClip((int) videoItem.id);
                adapter.removeAt(position);
                adapter.notifyItemRemoved(position);
                Toast.makeText(requireContext(), R.string.msg_delete_success,
                        Toast.LENGTH_SHORT).show();
            }

            // After a single delete, selection mode is left whatever the outcome.
            if (adapter.isSelectionMode()) {
                adapter.clearSelection();
                adapter.setSelectionMode(false);
                adapter.notifyDataSetChanged();
            }

            StudioHost studioHost = getParentCallback();
            if (studioHost != null)
                studioHost.refresh();

            // Shows the empty state once the last row is gone.
            if (videos.isEmpty()) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void deleteSelected() {
        // On Android 10 and later, items without a URI are skipped, and any item whose delete
        // fails stays in the list. The failure toast below is shown when any item was skipped or
        // not deleted.
        List<ClipItem> selectedVideos = adapter.getSelectedItems();
        // With nothing selected there is no toast and nothing changes.
        if (selectedVideos.isEmpty()) return;

        boolean failed = false;
        for (ClipItem videoItem : selectedVideos) {
            if (MediaUtils.isAboveAndroid10() && videoItem.uri == null) {
                failed = true;
                continue;
            }
            long result = 1;

            // Unlike deleteVideoAt, the Android 10 branch deletes through the URI without checking
            // that the file exists. Below Android 10, a missing file leaves result at 1 and counts
            // as deleted.
            if (MediaUtils.isAboveAndroid10()) {
                result = MediaUtils.deleteContentUri(requireActivity(),
                        Uri.parse(videoItem.uri));
            } else {
                File file = new File(videoItem.path);
                if (file.exists()) {
                    if (!file.delete()) {
                        result = -1;
                    }
                    if (result != -1)
                        MediaUtils.deleteVideoFile(requireContext(), videoItem.path);
                }
            }

            if (result != -1) {
                DraftManager.getInstance(requireActivity()).deleteClip((int) videoItem.id);
                // Removed by item rather than by index, so earlier removals in this loop do not
                // change which item is removed next.
                adapter.remove(videoItem);
            } else {
                failed = true;
            }
        }

        Toast.makeText(requireContext(), failed ? R.string.msg_delete_failed : R.string.msg_delete_success, Toast.LENGTH_SHORT).show();
        // The selection is cleared and selection mode left even when some deletes failed, so
        // failed items stay in the list but are no longer selected.
        adapter.clearSelection();
        adapter.setSelectionMode(false);
        adapter.notifyDataSetChanged();
        StudioHost studioHost = getParentCallback();
        if (studioHost != null)
            studioHost.refresh();

        if (videos.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showDetails(int position) {
        if (isValidPosition(position)) {
            ClipItem videoItem = videos.get(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(),
                    R.style.AppCompatAlertDialogStyle);

            // The size is read from disk each time the dialog opens, not taken from the item.
            builder.setTitle(R.string.detail)
                    .setMessage(getString(R.string.title) + ": " + videoItem.name + "\n\n" +
                            getString(R.string.path) + ":\n" + videoItem.path +
                            "\n\n" + getString(R.string.size) +
                            ": " + MediaUtils.formatFileSize(new File(videoItem.path).length(), false))
                    .setPositiveButton(android.R.string.ok, null);
            builder.show();
        }
    }

    @Override
    public void loadVideos() {
        // Runs on the shared thread pool, so the load does not queue behind other AsyncTasks on
        // the default serial executor.
        new LoadVideosTask()
                .withContext(requireContext())
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void sortVideos() {
        // Uses ClipItem's natural order, the same order LoadVideosTask applies after loading.
        Collections.sort(videos);
        Collections.sort(adapter.getItems());
        adapter.notifyDataSetChanged();
    }

    public List<ClipItem> getAllVideos() {
        return allVideos;
    }

    @Override
    public boolean isValidPosition(int position) {
        // A position passes when it is zero or more, below videos.size() for a non-empty list, and
        // the fragment is attached. For example, with 3 items positions 0 to 2 pass and 3 fails.
        return ((videos.size() <= 0 || position <= videos.size() - 1) && position >= 0 &&
                isAdded());
    }

    @Override
    public void showRenameDialog(int position) {
        if (isValidPosition(position)) {
            ClipItem selectedVideo = videos.get(position);
            View view = View.inflate(requireContext(), R.layout.dialog_edit, null);
            EditText editText = view.findViewById(R.id.edit_text);
            String fileName = selectedVideo.name;
            // Only an extension after the first character is stripped: photo.jpg shows as photo,
            // while .hidden is kept whole.
            if (fileName.lastIndexOf(".") > 0) fileName = fileName.substring(0, fileName.lastIndexOf("."));
            editText.setText(fileName);
            editText.setSelection(fileName.length());
            // The whole text starts selected, so typing replaces the old name.
            editText.selectAll();
            // Set after setText, so the prefilled name is not filtered, but anything typed or
            // pasted later is.
            editText.setFilters(new InputFilter[]{fileNameFilter});

            AlertDialog alertDialog =
                    new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                            .setTitle(R.string.rename)
                            .setView(view)
                            .setPositiveButton(android.R.string.ok,
                                    (dialog, which) -> onRenameConfirmed(editText, dialog, which)
                            )
                            .setNegativeButton(android.R.string.cancel, null)
                            .create();

            Window window = alertDialog.getWindow();
            // Asks for the soft keyboard to show as soon as the dialog opens.
            if (window != null)
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            alertDialog.show();
        }
    }

    @Override
    public void openInExternalPlayer(int position) {
        if (isValidPosition(position)) {
            Intent openIntent = new Intent(Intent.ACTION_VIEW);
            // The file is exposed through FileProviderHelper as an image URI; the read-permission
            // flag lets the receiving app open it.
            openIntent.setDataAndType(
                    FileProviderHelper.getUriForFile(getContext(),
                            new File(videos.get(position).path)),
                    "image/*");
            openIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(openIntent);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_studio,
                container,
                false);
        return view;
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
        // Returns null unless this fragment sits inside a parent fragment that implements
        // StudioHost, which is why every caller checks for null.
        return (parent instanceof StudioHost) ? (StudioHost) parent : null;
    }

    @Override
    public void shareVideo(int position) {
        if (isValidPosition(position)) {
            ClipItem videoItem = videos.get(position);
            // On Android 10 and later an item without a content URI is not shared, and no message
            // is shown.
            if (MediaUtils.isAboveAndroid10() && videoItem.uri == null)
                return;

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("image/jpg");
            // Android 10 and later share the stored content URI; earlier versions build one from
            // the file path.
            share.putExtra(Intent.EXTRA_STREAM,
                    MediaUtils.isAboveAndroid10() ? Uri.parse(videoItem.uri) :
                            FileProviderHelper.getUriForFile(requireContext(),
                            new File(videos.get(position).path)));
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, getString(R.string.share)));
        }
    }

    @Override
    public void filterVideos(String query) {
        adapter.filter(query);
    }

    private class LoadVideosTask extends AsyncTask<Void, Void, List<ClipItem>> {
        /**
         * Held weakly so a pending load does not keep the context alive. If it has been cleared,
         * doInBackground returns null and onPostExecute changes nothing.
         */
        private WeakReference<Context> contextRef;

        @Override
        protected void onPostExecute(List<ClipItem> videoList) {
            super.onPostExecute(videoList);
            // Results are dropped if the fragment is no longer attached or no list was loaded; the
            // progress bar is then left as it was.
            if (isAdded() && videoList != null) {
                videos.clear();
                videos.addAll(videoList);
                adapter.setItems(videos);
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(videos.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<ClipItem> doInBackground(Void... voids) {
            Context context = contextRef.get();
            if (context != null) {
                List<ClipItem> clips = DraftManager.getInstance(context).getAllClips();
                // Sorted off the main thread, in the same order sortVideos uses.
                Collections.sort(clips);
                return clips;
            }
            return null;
        }

        /**
         * Must be called before the task is executed, because doInBackground reads contextRef.
         */
        public LoadVideosTask withContext(Context context) {
            this.contextRef = new WeakReference<>(context);
            return this;
        }
    }
}
