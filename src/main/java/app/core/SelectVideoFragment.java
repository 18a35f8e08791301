/*
 * Lets the user pick videos for a trim, speed or merge tool, from device folders in a grid or from
 * the system file chooser. setupViews reads the tool type and select mode from the arguments,
 * builds the three lists, and starts LoadMediaTask to fill the folder and video lists off the UI
 * thread. Every chosen video goes through handleVideoChosen. In multiple mode it joins the
 * horizontal selected strip; in single mode it opens the trim or speed screen directly. The Next
 * button runs startMerge, which names the output and then calls exportMergedVideo to write a
 * concat list and hand an ExportModel to ExportService.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.slideshow.MyApplication;
import com.landaria.slideshow.activity.PreviewActivity;
import com.landaria.slideshow.custom.WrapContentGridLayoutManager;
import com.landaria.slideshow.custom.WrapContentLinearLayoutManager;
import com.landaria.slideshow.fragment.BaseNavigationFragment;
import com.landaria.slideshow.model.ClipItem;
import com.landaria.slideshow.model.Folder;
import com.landaria.slideshow.model.MediaItem;
import com.landaria.slideshow.service.ExportService;
import com.landaria.slideshow.util.Logger;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.util.PathUtils;
import com.landaria.slideshow.videoeditor.ExportModel;
import com.landaria.slideshow.videoeditor.FfmpegCommands;
import com.landaria.slideshow.videoeditor.SaveFileDialog;
import com.landaria.slideshow.videomaker.videoeditor.R;
import com.landaria.slideshow.view.VerticalSlidingPanel;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SelectVideoFragment extends BaseNavigationFragment implements VerticalSlidingPanel.PanelStateListener, View.OnClickListener, MenuItem.OnMenuItemClickListener, FolderAdapter.FolderClickListener, ImageAdapter.ImageItemListener, SelectedAdapter.SelectedListener {
    /**
     * Request code matched in onActivityResult to recognise the result of the chooser started from
     * the add-video button.
     */
    private static final int REQUEST_PICK_VIDEO = 324;
    public static final int SELECT_TYPE_MULTIPLE = 0;
    public static final int SELECT_TYPE_ONE = 1;
    public static final int SELECT_TYPE_TWO = 2;
    /**
     * Sort constants are assigned in the static block below, in order A to Z, Z to A, ascending
     * and descending, as 0 to 3.
     */
    public static final Integer SORT_A_Z;
    public static final Integer SORT_ASC;
    public static final Integer SORT_DESC;
    public static final Integer SORT_Z_A;
    
    private View toolbarView;
    private View selectView;
    private ProgressBar progressBar;
    private TextView folderNameText;
    private TextView imageCountText;
    
    private ItemTouchHelper itemTouchHelper;
    private ItemTouchHelper.Callback touchCallback;
    
    private RecyclerView selectedImagesList;
    private RecyclerView folderList;
    private RecyclerView imageList;
    
    private ImageView arrowImage;
    private ImageView nextButton;
    
    private FolderAdapter folderAdapter;
    private ImageAdapter imageAdapter;
    private SelectedAdapter selectedAdapter;
    
    /**
     * Filled by LoadMediaTask; when any video exists, index 0 holds a synthetic "all" folder
     * containing every video.
     */
    private List<Folder> folderItems = new ArrayList<>();
    /**
     * Backing list of imageAdapter, so its contents change in place: it gets all videos after
     * loading, or one folder's items on a folder click.
     */
    private List<MediaItem> imageItems = new ArrayList<>();
    /**
     * Every video found on the device. It is copied into imageItems when loading ends.
     */
    private List<MediaItem> allVideos = new ArrayList<>();
    /**
     * Backing list of selectedAdapter. Its order is the order in which clips are concatenated when
     * merging.
     */
    private List<MediaItem> selectedVideos = new ArrayList<>();
    
    /**
     * Stays SELECT_TYPE_MULTIPLE (0) until readArguments copies "key_select_type" from the
     * arguments.
     */
    private int selectType;
    private ToolType toolType = ToolType.NONE;
    private View nextView;
    /**
     * Starts as SORT_DESC, which is 3. setSortMode only stores the value here.
     */
    private int sortMode = SORT_DESC.intValue();
    private int itemCount = 0;
    private int itemSize = 80;
    private int selectedPosition = -1;

    public interface ItemSelectionListener {
        void onItemsSelected(List<ClipItem> selectedItems, int position);
    }

    /**
     * Passed in through the "extra_tool_type" argument. NONE or a missing value makes
     * readArguments pop this fragment.
     */
    public enum ToolType {
        NONE,
        TRIM_VIDEO,
        SPEED_VIDEO,
        MERGE_VIDEO
    }

    static {
        SORT_A_Z = 0;
        SORT_Z_A = 1;
        SORT_ASC = 2;
        SORT_DESC = 3;
    }

    /**
     * Order matters here: views are bound before readArguments, because readArguments calls
     * setBottomButtonsVisible, which looks up views. The adapters are created before LoadMediaTask
     * starts, since the task calls folderAdapter.
     */
    @Override
    public void setupViews() {
        bindViews();
        // readArguments may return early after popping the fragment; setup still
        // goes on after it returns.
        readArguments();
        bindListViews();
        adjustSelectViewHeight();
        // The adapter wraps folderItems, so items the task adds later show up after
        // notifyDataChanged.
        folderAdapter = new FolderAdapter(getContext(), folderItems, this, 0);

        folderList.setLayoutManager(new WrapContentLinearLayoutManager(requireContext()));
        folderList.setItemAnimator(new DefaultItemAnimator());
        folderList.setAdapter(folderAdapter);
        imageAdapter = new ImageAdapter(requireContext(), imageItems, this);
        // Three columns of video thumbnails.
        WrapContentGridLayoutManager gridManager = new WrapContentGridLayoutManager(getContext(), 3);
        imageList.setLayoutManager(gridManager);
        imageList.setItemAnimator(new DefaultItemAnimator());
        imageList.setAdapter(imageAdapter);

        selectedImagesList.setLayoutManager(new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false));
        selectedAdapter = new SelectedAdapter(requireContext(), selectedVideos, this);
        // Swipe handling on the selected strip is done by FadeSwipeCallback around
        // selectedAdapter.
        touchCallback = new FadeSwipeCallback(selectedAdapter);
        itemTouchHelper = new ItemTouchHelper(touchCallback);
        this.itemTouchHelper.attachToRecyclerView(selectedImagesList);
        selectedImagesList.setAdapter(selectedAdapter);
        updateSelectedCount();
        // setBottomButtonsVisible also needs at least one selected video, so with nothing selected
        // yet the bottom views stay hidden even in multiple mode.
        setBottomButtonsVisible(selectType == SELECT_TYPE_MULTIPLE);

        // The thread pool executor is used so this load can run alongside other AsyncTasks rather
        // than queue behind them.
        new LoadMediaTask().withContext(requireContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadMediaTask extends AsyncTask<Void, Void, Void> {
        /**
         * A weak reference, so the task does not keep the Context alive; doInBackground does
         * nothing if it has been collected.
         */
        private WeakReference<Context> contextRef;

        private LoadMediaTask() {
        }

        public LoadMediaTask withContext(Context context) {
            this.contextRef = new WeakReference<>(context);
            return this;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Skips the query when the fragment is no longer attached, because getString below
            // needs an attached fragment.
            if (SelectVideoFragment.this.isAdded()) {
                Context context = this.contextRef.get();
                if (context != null) {

                    List<MediaItem> videoFiles = MediaUtils.getVideoFiles(context);
                    List<Folder> videoFolders = MediaUtils.getVideoFolders(context);

                    allVideos.addAll(videoFiles);
                    folderItems.addAll(videoFolders);

                    // The "all" folder is added only when at least one video exists. It uses the
                    // first video's path as its cover and shares the full videoFiles list as its
                    // items.
                    if (videoFiles.size()>0){
                        Folder folder = new Folder(-1L, getString(R.string.all_album), videoFiles.get(0).path);
                        folder.items = videoFiles;
                        folderItems.add(0, folder);
                    }

                    folderAdapter.updateFolders(folderItems);
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Runs on the UI thread. Hides the spinner first, so it disappears even when nothing was
         * found.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (SelectVideoFragment.this.isAdded()) {
                progressBar.setVisibility(View.GONE);
                // With no folders, no videos were found, so the grid stays unfilled.
                if (folderItems.isEmpty()) return;

                folderAdapter.notifyDataChanged();
                // The grid first shows every video, with the folder list hidden.
                imageItems.addAll(allVideos);
                imageAdapter.notifyDataChanged();
                imageList.setVisibility(View.VISIBLE);
                folderList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the list views and the bottom controls. The next and add-video buttons both route
     * to onClick.
     */
    private void bindListViews() {
        progressBar = findView(R.id.progress_bar);
        imageCountText = findView(R.id.tvImageCount);
        nextButton = findView(R.id.tv_next);
        nextButton.setOnClickListener(this);
        folderList = findView(R.id.rvFolder);
        imageList = findView(R.id.rvImageAlbum);
        selectedImagesList = findView(R.id.rvSelectedImagesList);
        findView(R.id.iv_add_video).setOnClickListener(this);
    }

    /**
     * Looks up the header views. Tapping the toolbar toggles the folder list, and back goes
     * through popBackSafely.
     */
    private void bindViews() {
        nextView = findView(R.id.view_next);
        selectView = findView(R.id.view_select);
        folderNameText = findView(R.id.tv_folder_name);
        arrowImage = findView(R.id.iv_show);
        toolbarView = findView(R.id.view_toolbar);
        toolbarView.setOnClickListener(v -> toggleFolderList(v));
        findView(R.id.iv_back).setOnClickListener(v -> onBackButtonClick(v));
    }

    /**
     * The arrow turns to 180 degrees while the folder list is opening and back to 0 when it
     * closes. The list fades over 100 ms, and its visibility flips only when the fade ends.
     */
    private void toggleFolderList(View view) {
        View v;
        if (folderList.getVisibility() == View.GONE) {
            arrowImage.setRotation(180.0f);
        } else {

            arrowImage.setRotation(0.0F);
        }
        if (folderList.getVisibility() == View.GONE) {
            v = folderList;
            v.animate().setDuration(100).alpha(1.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    folderList.setVisibility(View.VISIBLE);
                }
            });
        } else {
            v = folderList;
            v.animate().setDuration(100).alpha(0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    folderList.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Sizes the selected-videos panel from the screen width. For example, a 1080 px wide display
     * gives 1080 / 2.5 = 432 px of height.
     */
    public void adjustSelectViewHeight() {
        selectView = findView(R.id.view_select);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        selectView.getLayoutParams().height = (int) (((float) displayMetrics.widthPixels) / 2.5f);
    }

    /**
     * Pops this fragment when no usable tool type was given. Otherwise it stores selectType and
     * shows the bottom views only for multiple selection; ONE and TWO both count as single.
     */
    private void readArguments() {

        toolType = (ToolType) getArguments().getSerializable(
                "extra_tool_type"
        );

        if (toolType == null || toolType == ToolType.NONE){
            requireActivity().getSupportFragmentManager().popBackStack();
            return;
        }

        selectType = getArguments().getInt("key_select_type", SELECT_TYPE_MULTIPLE);
        boolean multiple = true;
        if (selectType == SELECT_TYPE_ONE || selectType == SELECT_TYPE_TWO) {
            multiple = false;
        }
        setBottomButtonsVisible(multiple);
    }

    /**
     * Builds the fragment with the two argument keys that readArguments reads back.
     */
    public static SelectVideoFragment newInstance(int selectType, ToolType toolType) {
        Bundle args = new Bundle();
        args.putInt("key_select_type", selectType);
        args.putSerializable("extra_tool_type", toolType);
        SelectVideoFragment fragment = new SelectVideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The sliding-panel callbacks are implemented as no-ops.
     */
    @Override
    public void onPanelAnchored(View panel) {
    }

    @Override
    public void onPanelCollapsed(View panel) {
    }

    @Override
    public void onPanelExpanded(View panel) {
    }

    @Override
    public void onPanelHidden(View panel) {
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    /**
     * Shows a plain text such as "<selected> 2 <video>", built from two string resources around
     * the current count.
     */
    public void updateSelectedCount() {
        imageCountText.setText(getString(R.string.selected) + " " + selectedVideos.size() + " " + getString(R.string.video));
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder) {

    }

    /**
     * Called by the selected strip when an item is removed. Indices outside the list are ignored,
     * so a stale position does not throw.
     */
    @Override
    public void onSelectedItemRemoved(int position) {
        if (isValidSelectedIndex(position)) {
            selectedVideos.remove(position);
            selectedAdapter.notifyItemRemoved(position);
            updateSelectedCount();
            setBottomButtonsVisible(true);
        }
    }

    /**
     * Position -1, an empty grid or an item marked disabled shows the error toast instead of
     * choosing the video.
     */
    @Override
    public void onVideoItemClick(MediaItem item, int position) {
        if (position == -1 || imageItems.size() == 0 || item.disabled) {
            Toast.makeText(getContext(), R.string.msg_video_error, Toast.LENGTH_SHORT).show();
        } else {
            handleVideoChosen(item);
        }
    }

    /**
     * A variant of updateSelectedCount that colours the count through Html.fromHtml.
     */
    private void setSelectedCountHtml(int count) {
        imageCountText.setText(Html.fromHtml(getString(R.string.selected) + " <font color=#FF3838>" + count + " " + getString(R.string.video)));
    }

    /**
     * Only records the sort mode. Returning false leaves the menu event unconsumed, so normal menu
     * handling goes on.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.item_a_z:
                setSortMode(SORT_A_Z);
                break;
            case R.id.item_asc:
                setSortMode(SORT_ASC);
                break;
            case R.id.item_desc:
                setSortMode(SORT_DESC);
                break;
            case R.id.item_z_a:
                setSortMode(SORT_Z_A);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Back first closes an open folder list; only when it is already closed is the back press
     * passed to the activity.
     */
    @Override
    public void popBackSafely() {
        if (folderList.getVisibility() == View.VISIBLE) {
            // The list is visible in this branch, so the condition always yields 0 and resets the
            // arrow.
            arrowImage.setRotation(folderList.getVisibility() == View.GONE ? 180.0F : 0.0F);
            folderList.setVisibility(View.GONE);
        } else {
            activity.onBackPressed();
        }
    }

    /**
     * Replaces the grid contents with the tapped folder's videos, scrolls to the top and shows the
     * folder name in the header.
     */
    @Override
    public void onFolderClick(Folder folder) {
        imageItems.clear();
        imageItems.addAll(folder.items);
        imageAdapter.notifyDataChanged();
        folderList.setVisibility(View.GONE);
        imageList.setVisibility(View.VISIBLE);
        imageList.scrollToPosition(0);
        folderNameText.setText(folder.name);
        arrowImage.setRotation(0.0F);
    }

    public void setSortMode(int mode) {
        sortMode = mode;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_select_video, container, false);
    }

    /**
     * Handles the video returned by the chooser. It resolves a file path, checks duration and
     * extension, and then treats the file like a grid tap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isAdded()) {
            // Any result other than RESULT_OK, such as a cancelled chooser, is ignored silently.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            if (requestCode == REQUEST_PICK_VIDEO) {
                boolean verify;
                if (data == null || data.getData() == null) {
                    Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                    return;
                }
                data.getData().getPath();
                String videoPath=null;
                try {
                    // Tries a direct path conversion of the URI path first and falls back to
                    // resolving the URI through the content resolver when that gives an empty
                    // result.
                    String realPath = PathUtils.getRealPath(data.getData().getPath());
                    if (!realPath.equals("")) {
                        videoPath=PathUtils.getRealPath(data.getData().getPath());
                    } else {
                        videoPath= PathUtils.getPathFromUri(getContext(), data.getData());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Reached with a null path when both lookups failed or threw.
                    if (videoPath == null ) {
                        Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The third argument passes whether the current tool is merge.
                    MediaItem item = MediaUtils.findVideoInfo(requireContext(), videoPath, toolType == ToolType.MERGE_VIDEO);
                    if (item != null) {
                        item.setPath(videoPath);
                        // Takes the last path segment as the display name, so
                        // "/storage/videos/clip.mp4" becomes "clip.mp4".
                        item.setName(videoPath.split("/")[videoPath.split("/").length - 1]);
                        Uri uri = Uri.parse(videoPath);
                        // Reads the real duration from the file. A missing, non-numeric or zero
                        // value rejects the file through the catch or the else branch below.
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(getContext(), uri);
                        String videoDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        retriever.release();
                        try {
                            if (Long.parseLong(videoDuration) > 0) {
                                item.setDuration(Long.parseLong(videoDuration));
                            } else {
                                Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        } catch (Exception e) {
                            Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                            return;
                        }

                        // Merging accepts only .mp4. Trim and speed also accept .mkv, .mov and
                        // .avi.
                        String videoExtension = MediaUtils.getFileExtension(videoPath);
                        if (toolType == ToolType.MERGE_VIDEO) {
                            verify = videoExtension.equals(".mp4");
                        } else {
                            verify = videoExtension.equals(".mp4") || videoExtension.equals(".mkv") || videoExtension.equals(".mov") || videoExtension.equals(".avi");
                        }

                        if (!verify) {
                            Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Log.d("aaaa videoPath=", "path=" + item.path);
                        handleVideoChosen(item);
                    }
                } catch (Exception e) {
                    Toast.makeText(getContext(), getString(R.string.can_not_pick_this_file), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }

    private void onBackButtonClick(View view) {
        popBackSafely();
    }

    /**
     * Callback for the save dialog, which receives the chosen name. It returns true on every path,
     * including when it shows an error toast.
     */
    private boolean exportMergedVideo(String fileName) {
        // Any clip that is not .mp4 makes the whole merge refuse and pop this fragment.
        boolean  isAllMp4 = true;
        for (MediaItem item : selectedVideos){
            if (!MediaUtils.getFileExtension(item.getPath()).equals(".mp4")){
                isAllMp4 = false;
            }
        }
        if (isAllMp4){
            if (!fileName.isEmpty()) {

                // The final file is fileName plus ".mp4" in the app's DCIM folder. An existing
                // file with that name stops the export.
                String outputPath = MediaUtils.getSlideshowMakerDcimFolder() + File.separator + fileName + ".mp4";
                // On Android 10 and above, ffmpeg writes to a copy in the app directory, kept as
                // previewPath. On older versions, previewPath is null and ffmpeg writes straight
                // to outputPath.
                String previewPath = MediaUtils.isAboveAndroid10() ? MediaUtils.getAppDirectory(requireContext()) +
                        File.separator + fileName + ".mp4" : null;

                if (new File(outputPath).exists()) {
                    Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
                } else {
                    // The list file is deleted first because appendToVideoFile only appends; a
                    // leftover list would add an earlier merge's clips.
                    new File(MediaUtils.getAppDirectory(requireContext()), "video.txt").delete();
                    File videoFile = new File(MediaUtils.getAppDirectory(requireContext()), "video.txt");
                    // Total of the clip durations, for example 3000 and 4500 give 7500. It goes
                    // into the ExportModel with the merge.
                    long dur=0;
                    for (MediaItem item : selectedVideos){
                        dur +=item.getDuration();
                        // One line per clip in selection order, e.g. file '/path/a.mp4', and that
                        // order becomes the merge order. A ' in the path is written '\'' for ffmpeg.
                        appendToVideoFile(requireContext(), String.format("file '%s'", item.getPath().replace("'", "'\\''")));
                    }
                    // The concat command reads video.txt and writes to the same target chosen for
                    // previewPath above.
                    String[] cmd = FfmpegCommands.buildConcatCommand(videoFile.getAbsolutePath(), MediaUtils.isAboveAndroid10() ? previewPath : outputPath);

                    // The first selected clip's path goes in as the source, and previewPath is
                    // carried so the export can tell where ffmpeg actually wrote.
                    ExportModel exportModel = new ExportModel(
                            selectedVideos.get(0).getPath(),
                            outputPath,
                            dur,
                            cmd,ExportModel.ExportType.MERGE,
                            previewPath
                    );
                    Logger.log("export model 11111="+exportModel.toString());

                    // The export runs in ExportService; the export screen added next shows it.
                    Intent exportIntent = new Intent(requireContext(), ExportService.class)
                            .setAction(ExportService.ExportActions.ACTION_START_EXPORT)
                            .putExtra(ExportService.ExportActions.EXTRA_EXPORT_MODEL, exportModel);
                    requireContext().startService(exportIntent);

                    addFragmentSafely(
                            ExportFragmentFactory.create(exportModel),
                            R.id.main_container_all,
                            0
                    );
                }
            } else {
                Toast.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(getContext(), getString(R.string.support_mp4), Toast.LENGTH_SHORT).show();
            requireActivity().getSupportFragmentManager().popBackStack();
        }
         return true;
    }

    /**
     * Appends one line to video.txt in the app directory, creating the file if needed. The
     * FileWriter opens in append mode, so lines add up across calls.
     */
    public static void appendToVideoFile(Context context, String text) {
        File videoFile = new File(MediaUtils.getAppDirectory(context), "video.txt");
        if (!videoFile.exists()) {
            try {
                videoFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(videoFile, true));
            writer.append(text);
            writer.newLine();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The add button opens a system chooser limited to video MIME types. Next starts a merge only
     * when the tool is MERGE_VIDEO.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.iv_add_video) {
            if (id == R.id.tv_next && toolType == ToolType.MERGE_VIDEO) {
                startMerge();
            }
        } else {
            Intent i = new Intent();
            i.setType("video/*");
            i.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(i, getString(R.string.choose_file)), REQUEST_PICK_VIDEO);
        }
    }

    /**
     * Copies the default music on a background thread, then sets the global video size by API
     * level: 854 by 480 up to Lollipop and 1280 by 720 above. After that it opens PreviewActivity.
     */
    private void startPreview() {
        AsyncTask<Void, Void, Void> createSlideshow = new AsyncTask<Void, Void, Void>() {
            private boolean musicCreated = false;

            @Override
            protected Void doInBackground(Void... params) {
                this.musicCreated = MediaUtils.copyDefaultMusic(SelectVideoFragment.this.requireContext(), R.raw.music_default);
                Logger.debug("xxx musicCreated: " + this.musicCreated);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    MyApplication.videoWidth = 854;
                    MyApplication.videoHeight = 480;
                } else {
                    MyApplication.videoWidth = 1280;
                    MyApplication.videoHeight = 720;
                }
                startActivityForResult(new Intent(SelectVideoFragment.this.requireActivity(), PreviewActivity.class), 32);
            }
        };
        createSlideshow.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private void startMerge() {
        // Merging needs at least two selected videos. With fewer, an error dialog offers OK, which
        // also calls getFragmentManager().popBackStack(), or cancel.
        if (selectedVideos.size() >= 2) {
            // Suggests "VM_" plus the current time as yyyyMMdd_HHmmss. Locale.US keeps the digits
            // ASCII whatever the device language is.
            String defaultName="VM_"+new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
                    .format(System.currentTimeMillis());

            // exportMergedVideo is passed to the dialog as its callback, together with the
            // suggested name.
            SaveFileDialog saveFileDialog = new SaveFileDialog(requireContext(), this::exportMergedVideo, defaultName, getString(R.string.save));
            saveFileDialog.buildDialog();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(getResources().getString(R.string.error));
            builder.setMessage(getString(R.string.you_need_to_have));
            builder.setPositiveButton(android.R.string.ok, this::onErrorDialogOk);
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
            builder.create().show();
        }
    }
    private void onErrorDialogOk(DialogInterface dialog, int which) {
        dialog.dismiss();
        getFragmentManager().popBackStack();
    }

    /**
     * Both the select panel and the next bar are shown only when visible is true and at least one
     * video is selected. For example, after the last selected video is removed, they hide even
     * though visible is true.
     */
    private void setBottomButtonsVisible(boolean visible) {
        View viewSelect = findView(R.id.view_select);
        int visibility = View.GONE;
        viewSelect.setVisibility(visible && selectedVideos.size() > 0 ? View.VISIBLE : View.GONE);
        View viewNext = findView(R.id.view_next);
        if (visible && selectedVideos.size() > 0) {
            visibility = View.VISIBLE;
        }
        viewNext.setVisibility(visibility);
    }

    /**
     * In multiple mode the item is appended and the strip is told about the new last position. In
     * single mode the tool type decides the next screen: trim, or speed. Merge and none do nothing
     * in single mode.
     */
    private void handleVideoChosen(MediaItem item) {
        /*
                        0	MULTIPLE
                        1	ONE
                        2	TWO
        * */
        if (selectType == SELECT_TYPE_MULTIPLE) {
            selectedVideos.add(item);

            selectedAdapter.notifyItemInserted(selectedVideos.size() - 1);
            updateSelectedCount();
            setBottomButtonsVisible(true);
        } else {
            switch (toolType) {
                case TRIM_VIDEO:
                    addFragmentSafely(
                            TrimVideoFragmentFactory.create(item.path),
                            R.id.main_container,
                            0
                    );
                    break;
                case SPEED_VIDEO:
                    addFragmentSafely(
                            SpeedVideoFragmentFactory.create(item.path, item.uri, false),
                            R.id.main_container,
                            0
                    );
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Rejects -1, any index when the list is empty, and indices at or past the end.
     */
    private boolean isValidSelectedIndex(int index) {
        return index != -1 && selectedVideos.size() > 0 && index < selectedVideos.size();
    }

}
