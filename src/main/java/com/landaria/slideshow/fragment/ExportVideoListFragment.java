/*
 * Shows a reorderable list of video clips passed in through the fragment arguments, lets the user
 * add more clips from the system picker, and joins the clips into one mp4. initViews fills
 * videoList from the "list_video" argument and builds the adapter and the drag helper over that
 * same list, so the order the user drags into is the order that gets exported. Saving needs at
 * least two clips. A name dialog then calls exportVideo, which rewrites video.txt in the app
 * directory, builds a concat command, hands an ExportModel to ExportService and shows the export
 * progress fragment. Picked videos come back through onActivityResult, which resolves a file path,
 * reads the clip's duration and appends the clip to the list.
 */
package com.landaria.slideshow.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.slideshow.model.AbsModel;
import com.landaria.slideshow.model.ItemModel;
import com.landaria.slideshow.model.VideoModel;
import com.landaria.slideshow.service.ExportService;
import com.landaria.slideshow.util.Logger;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.util.PathUtils;
import com.landaria.slideshow.videoeditor.ExportModel;
import com.landaria.slideshow.videoeditor.FfmpegCommands;
import com.landaria.slideshow.videoeditor.SaveFileDialog;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.core.ExportFragmentFactory;
import core.FolderPicker;
import core.ItemTouchCallback;
import app.core.ListUpdater;
import core.VideoListAdapter;

public class ExportVideoListFragment extends BaseNavigationFragment implements ListUpdater, VideoListAdapter.OnVideoActionListener, View.OnClickListener, FolderPicker.Callback, SelectFolderFragment.OnFolderChangedListener, MenuItem.OnMenuItemClickListener, VideoListAdapter.OnStartDragListener {
    /**
     * Request code for SelectFolderActivity, started from openFolderPicker; onActivityResult takes
     * no action for this code.
     */
    private static final int REQUEST_SELECT_FOLDER = 1231;
    /**
     * Request code shared by openVideoPicker and the add-video button; it is the only code
     * onActivityResult handles.
     */
    private static final int REQUEST_PICK_VIDEO = 324;
    private static final int LEGACY_REQUEST_CODE = 45;

    /**
     * Built in initViews and attached to recyclerView; the adapter calls onStartDrag, which hands
     * the touched row to itemTouchHelper.
     */
    private ItemTouchHelper.Callback dragCallback;
    private ItemTouchHelper itemTouchHelper;
    private VideoListAdapter adapter;
    /**
     * The one list behind the adapter: initViews clears and refills it, onActivityResult appends
     * to it, and exportVideo reads it in order.
     */
    private List<VideoModel> videoList = new ArrayList<>();
    /**
     * Pattern for the default output name: four-digit year, month and day, then hour, minute and
     * second in 24-hour time, with Locale.US so the digits are ASCII.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    private RecyclerView recyclerView;
    /**
     * Public destination of the latest export, set by exportVideo and used both for its
     * file-exists check and for the ExportModel.
     */
    private String outputPath = null;

    /**
     * Bound to the positive button of the too-few-clips dialog; it closes the dialog and pops this
     * screen off the back stack.
     */
    private void exitOnConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        getFragmentManager().popBackStack();
    }

    // Appends one line to video.txt in the app directory
    public static void appendVideoEntry(Context context, String input) {
        // The file is opened in append mode, so entries build up across calls; exportVideo deletes
        // it first so that each export starts from an empty list.
        File videoFile = new File(MediaUtils.getAppDirectory(context), "video.txt");
        // Errors while creating or writing the file are printed and swallowed, so the caller gets
        // no signal.
        if (!videoFile.exists()) {
            try {
                videoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedWriter bw = new BufferedWriter(new FileWriter(videoFile, true));
            bw.append(input);
            bw.newLine();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the system chooser for any video type; the result comes back to onActivityResult under
     * REQUEST_PICK_VIDEO.
     */
    private void openVideoPicker() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_file)), REQUEST_PICK_VIDEO);
    }

    /**
     * The bundle must hold a parcelable ArrayList under "list_video", because initViews reads that
     * key.
     */
    public static ExportVideoListFragment newInstance(Bundle bundle) {
        ExportVideoListFragment fragment = new ExportVideoListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Called by SaveFileDialog with the typed name. It returns true on every path, including the
     * paths that only show a toast.
     */
    private boolean exportVideo(String name) {
        long totalDuration = 0;
        // Joining is only supported when every clip is an mp4
        boolean isAllFormMp4 = true;
        // Each clip is checked by extension. A single clip that is not mp4 makes the method show a
        // toast and pop the back stack without exporting.
        for (VideoModel item : videoList) {
            if (!MediaUtils.getFileExtension(item.getPath()).equals(".mp4")) {
                isAllFormMp4 = false;
            }
        }
        if (isAllFormMp4) {
            // An empty name only shows a toast, and the list is left as it is.
            if (!name.isEmpty()) {
                String uriOutPath = null;
                // For example, the name "trip" gives "<DCIM folder>/trip.mp4". On Android 10 and
                // above the command writes to uriOutPath in the app directory instead, while the
                // model still receives this path.
                outputPath = MediaUtils.getSlideshowMakerDcimFolder() + File.separator + name + ".mp4";
                if (MediaUtils.isAboveAndroid10()) {
                    uriOutPath = MediaUtils.getAppDirectory(requireContext()) + File.separator + name + ".mp4";
                }


                // The exists check looks only at outputPath, and a clash stops the export with a
                // toast.
                if (new File(outputPath).exists()) {
                    Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
                } else {
                    // Removes the previous list so that appendVideoEntry, which only appends,
                    // starts from an empty file.
                    new File(MediaUtils.getAppDirectory(requireContext()), "video.txt").delete();
                    for (VideoModel item : videoList) {
                        // Sum of the clip durations in the units getDuration returns; clips added
                        // through onActivityResult store milliseconds.
                        totalDuration += item.getDuration();
                        // One "file '<path>'" line per clip, in list order. The dragged order
                        // therefore becomes the order of the joined video. A ' in the path is
                        // written '\'' for ffmpeg.
                        appendVideoEntry(requireContext(), String.format("file '%s'", item.getPath().replace("'", "'\\''")));
                    }
                    // The list file is passed by absolute path. The output is uriOutPath on
                    // Android 10 and above and outputPath otherwise.
                    String[] cmd = FfmpegCommands.buildConcatCommand(new File(MediaUtils.getAppDirectory(requireContext()), "video.txt").getAbsolutePath(), MediaUtils.isAboveAndroid10() ? uriOutPath : outputPath);
                    // The service and the progress fragment receive this same model, so both see
                    // the same paths, the same duration and the same command.
                    ExportModel model = new ExportModel(videoList.get(0).getPath(), outputPath, totalDuration, cmd, 1, uriOutPath);
                    Logger.logInfo("export model 11111=" + model.toString());
                    // ExportService is started with action "action_start_export" and receives the
                    // model under "extra_export_model".
                    requireContext().startService(new Intent(requireContext(), ExportService.class).setAction("action_start_export").putExtra("extra_export_model", model));
                    // Shows the export progress screen in main_container_all, on top of this one.
                    addFragmentSafely(ExportFragmentFactory.createFragment(model), R.id.main_container_all, TRANSITION_NONE);
                }
            } else {
                Toast.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), getString(R.string.support_mp4), Toast.LENGTH_SHORT).show();
            requireActivity().getSupportFragmentManager().popBackStack();
        }
        return true;
    }


    private void onSaveClicked() {
        // With fewer than two clips an error dialog opens instead: Yes leaves the screen through
        // exitOnConfirm and No only closes the dialog. The default name is "VM_" followed by the
        // 15-character timestamp from dateFormat.
        if (videoList.size() >= 2) {
             final String defaultFileName = "VM_" + dateFormat.format(System.currentTimeMillis());
            new SaveFileDialog(requireContext(), this::exportVideo, defaultFileName, getString(R.string.save)).buildDialog();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getResources().getString(R.string.error));
            builder.setMessage(getString(R.string.you_need_to_have));
            builder.setPositiveButton(android.R.string.yes, (dialog, which) -> exitOnConfirm(dialog, which));
            builder.setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss());
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Starts SelectFolderActivity; its result is not acted on in onActivityResult.
     */
    @Override
    public void openFolderPicker() {
        startActivityForResult(new Intent(getActivity(), SelectFolderActivity.class), REQUEST_SELECT_FOLDER);
    }

    @Override
    public void setupViews() {
        // initViews must run before anything else so that the adapter and itemTouchHelper exist;
        // refreshList has an empty body.
        initViews();
        refreshList();
    }

    /**
     * Interface callback with an empty body; this screen ignores it.
     */
    @Override
    public void onVideoListUpdated(List<VideoModel> videoList) {
    }

    /**
     * This fragment is passed to the adapter as its OnStartDragListener. The method starts a
     * manual drag of the given row.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results for REQUEST_PICK_VIDEO are handled; a cancelled pick or any other
        // request code is ignored without feedback.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICK_VIDEO) {
                String dataPath = null;
                // A missing result intent or Uri goes to the final else branch, which shows the
                // can't-pick toast.
                if (data != null && data.getData() != null) {
                    data.getData().getPath();
                    try {
                        Logger.logDebug("xxx " + data.getData().getPath());
                        String path = data.getData().getPath();
                        // PathUtils.getRealPath is tried on the Uri's path first. An empty result
                        // falls back to getPathFromUri with the whole Uri. Any exception leaves
                        // dataPath null, and the next block reports that case.
                        if (!PathUtils.getRealPath(path).equals("")) {
                            Logger.logDebug("xxx 1111111");
                            dataPath = PathUtils.getRealPath(path);
                        } else {
                            Logger.logDebug("xxx 22222222");
                            dataPath = PathUtils.getPathFromUri(getContext(), data.getData());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        if (dataPath == null) {
                            Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                        } else {
                            // When the model from MediaUtils has an empty path, this branch fills
                            // in the path, title and duration itself.
                            AbsModel item = MediaUtils.getVideoModel(getContext(), dataPath);
                            if (item.getPath().equals("")) {
                                item.setPath(dataPath);
                                // The title is the text after the last slash; for example,
                                // "/storage/clips/a.mp4" gives "a.mp4".
                                item.setTitle(dataPath.split("/")[dataPath.split("/").length - 1]);
                                Uri uri = Uri.parse(dataPath);
                                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                                mmr.setDataSource(getContext(), uri);
                                // The duration metadata is a millisecond string. Null, non-numeric
                                // or non-positive values end the method with the toast before the
                                // clip is added.
                                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                                mmr.release();
                                try {
                                    long durationMs = Long.parseLong(duration);
                                    if (durationMs > 0) {
                                        item.setDuration(Long.parseLong(duration));
                                    } else {
                                        Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Only these four extensions pass this check, and the check runs
                                // only for models built in this branch; exportVideo still refuses
                                // to export anything that is not mp4.
                                String ext = MediaUtils.getFileExtension(dataPath);
                                if (!ext.equals(".mp4") && !ext.equals(".mkv") && !ext.equals(".mov") && !ext.equals(".avi")) {
                                    Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                            ((List) videoList).add(item);
                            // The item was appended to the end of videoList, and the whole list is
                            // redrawn rather than one inserted row.
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        // Any exception in this block, such as one from the metadata retriever,
                        // ends in the same toast.
                        Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Interface callback with an empty body; nothing on this screen uses it.
     */
    @Override
    public void setItems(List<ItemModel> items) {
    }

    /**
     * Interface callback with an empty body; folder changes do not affect this screen.
     */
    @Override
    public void onFolderChanged() {
    }

    @Override
    public void onClick(View v) {
        // The add button builds the same chooser as openVideoPicker, back defers to the hosting
        // activity, and save runs the two-clip check in onSaveClicked.
        switch (v.getId()) {
            case R.id.iv_add_video:
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_file)), REQUEST_PICK_VIDEO);
                break;
            case R.id.iv_back:
                activity.onBackPressed();
                break;
            case R.id.tv_save:
                onSaveClicked();
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates fragment_sort; its rv_audio RecyclerView holds the clips.
        return inflater.inflate(R.layout.fragment_sort, container, false);
    }

    @Override
    public void onDestroy() {
        // Hides the soft keyboard before the fragment is torn down.
        MediaUtils.hideKeyboard(getActivity());
        super.onDestroy();
    }

    private void refreshList() {
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Any menu item opens the video picker, because the item's id is not checked.
        openVideoPicker();
        return true;
    }

    public void initViews() {
        // Replaces the list contents with the arguments. A missing bundle or a missing
        // "list_video" entry throws here, since addAll does not accept null.
        videoList.clear();
        videoList.addAll(getArguments().getParcelableArrayList("list_video"));

        // The adapter receives this fragment twice, once as its video action listener and once as
        // its drag-start listener.
        adapter = new VideoListAdapter(videoList, getContext(), this, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView = findView(R.id.rv_audio);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        // ItemTouchCallback wraps the adapter; the helper has to be attached to the RecyclerView
        // before onStartDrag can start drags.
        dragCallback = new ItemTouchCallback(adapter, 0);
        itemTouchHelper = new ItemTouchHelper(dragCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(), linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        // All three controls route through onClick.
        findView(R.id.tv_save).setOnClickListener(this);
        findView(R.id.iv_back).setOnClickListener(this);
        findView(R.id.iv_add_video).setOnClickListener(this);
    }

}
