/*
 * Lets the user browse device images by folder, pick them into an ordered strip and either hand
 * the picks back to the host activity or start a new slideshow preview. setupViews binds views,
 * builds the three adapters over the fragment's own lists, then starts ImageLoadTask, so the
 * adapters must exist before loading begins. The background load fills a staging list and the
 * folder list, and onPostExecute moves the images into the grid's list. Grid taps add the same
 * shared ClipItem objects to selectedItems and bump their selectCount, and removals, clears and
 * folder switches keep both adapters in step with those lists. The next button ends in
 * confirmSelection, whose path depends on the insertion position read from the arguments.
 */
package com.landaria.slideshow.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.slideshow.MyApplication;
import com.landaria.slideshow.activity.PreviewActivity;
import com.landaria.slideshow.custom.WrapContentGridLayoutManager;
import com.landaria.slideshow.custom.WrapContentLinearLayoutManager;
import com.landaria.slideshow.libeditimage.ImageEditActivity;
import com.landaria.slideshow.model.AlbumItem;
import com.landaria.slideshow.model.ClipItem;
import com.landaria.slideshow.util.Logger;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.videomaker.videoeditor.R;
import com.landaria.slideshow.view.VerticalSlidingPanel;

import app.core.AdBannerBuilder;
import app.core.FadeSwipeCallback;
import app.core.AlbumAdapter;
import app.core.ImageAdapter;
import app.core.ProjectManager;
import app.core.SelectedImageAdapter;
import app.core.SpacingItemDecoration;
import app.core.StickerManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectFragment extends BaseNavigationFragment implements VerticalSlidingPanel.PanelStateListener, View.OnClickListener, MenuItem.OnMenuItemClickListener, AlbumAdapter.OnFolderSelectedListener, ImageAdapter.OnImageClickListener, SelectedImageAdapter.OnSelectedItemListener {

    /**
     * Picker modes read from the arguments: replace and edit hide the selection pane, and edit
     * opens the image editor instead of selecting.
     */
    public static final int SELECT_TYPE_DEFAULT = 0;
    public static final int SELECT_TYPE_REPLACE = 1;
    public static final int SELECT_TYPE_EDIT = 2;
    public static final Integer SORT_DESC = 3;
    public static final Integer SORT_ASC = 2;
    public static final Integer SORT_Z_A = 1;
    public static final Integer SORT_A_Z = 0;
    /**
     * Backing list of the image grid; it holds the images of whichever folder is currently shown
     * and is replaced in place on folder changes, because the adapter keeps this list object.
     */
    private List<ClipItem> allImages = new ArrayList<>();
    /**
     * Backing list of the folder adapter; the combined "All album" entry is at index 0 once
     * loading finishes.
     */
    private List<AlbumItem> albums = new ArrayList<>();

    private View selectPane;
    private View nextPane;
    private View toolbar;
    private ImageView arrowIcon;
    private TextView folderNameText;

    private RecyclerView imageList;
    private RecyclerView folderList;
    private ImageAdapter imageAdapter;
    private AlbumAdapter folderAdapter;
    private RecyclerView selectedImagesList;
    private SelectedImageAdapter selectedAdapter;
    /**
     * Chosen clips in strip order; the same ClipItem can appear more than once, since a tap never
     * checks whether it is already selected.
     */
    private List<ClipItem> selectedItems = new ArrayList<>();
    private ItemTouchHelper itemTouchHelper;
    /**
     * Staging list filled on the background thread and copied into allImages on the main thread.
     */
    private List<ClipItem> loadedImages = new ArrayList<>();
    private View rootView;
    private int sortOrder = SORT_DESC;
    private int photoListSize = 0;
    /**
     * Cap on selections, lowered by photoListSize in readArguments; with 30 existing photos the
     * cap becomes 50.
     */
    private int maxSelectCount = 80;
    /**
     * Insertion index in the host's clip list; -1 means a new project rather than an insert.
     */
    private int addPosition = -1;
    private int selectType = SELECT_TYPE_DEFAULT;
    private int spareCount = 0;

    private ImageView nextButton;

    private LinearLayout headerPane;
    private ImageView headerIcon;
    private ProgressBar progressBar;
    private TextView countText;
    private MyApplication app;
    private ItemTouchHelper.Callback swipeCallback;

    /**
     * Both panes appear only when at least one image is selected.
     */
    private void updateSelectPaneVisibility() {
        if (selectedItems.size() == 0) {
            selectPane.setVisibility(View.GONE);
            nextPane.setVisibility(View.GONE);
        } else {
            selectPane.setVisibility(View.VISIBLE);
            nextPane.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opening rotates the arrow to 180 and fades the list to full alpha over 100 ms; the
     * visibility flip to VISIBLE or GONE only happens when the animation ends.
     */
    private void toggleFolderList(View view) {
        if (folderList.getVisibility() == View.GONE) {
            arrowIcon.setRotation(180);
        } else {
            arrowIcon.setRotation(0);
        }
        if (folderList.getVisibility() == View.GONE) {
            folderList.animate()
                    .setDuration(100)
                    .alpha(1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            folderList.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            folderList.animate()
                    .setDuration(100)
                    .alpha(0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            folderList.setVisibility(View.GONE);
                        }
                    });

        }
    }

    public interface SelectionListener {
        void onImagesInserted(List<ClipItem> selectedItems, int position);
    }

    /**
     * Packs the insertion position, picker mode and existing photo count into arguments under the
     * keys readArguments reads back.
     */
    public static ImageSelectFragment newInstance(int pos, int type, int size) {
        Bundle args = new Bundle();
        args.putInt("key_position_add_image", pos);
        args.putInt("key_select_type", type);
        args.putInt("key_photo_list_size", size);
        ImageSelectFragment fragment = new ImageSelectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("WrongViewCast")
    private void bindViews() {
        progressBar = (ProgressBar) findView(R.id.progress_bar);
        headerPane = (LinearLayout) findView(R.id.settings_pane_header);
        countText = (TextView) findView(R.id.tvImageCount);

        nextButton = (ImageView) findView(R.id.tv_next);
        nextButton.setOnClickListener(this);

        folderList = (RecyclerView) findView(R.id.rvFolder);
        imageList = (RecyclerView) findView(R.id.rvImageAlbum);
        selectedImagesList = (RecyclerView) findView(R.id.rvSelectedImagesList);
    }

    /**
     * Builds an HTML string with the count in an accent font color, for example 5 selected of 80
     * gives the selected label, then "5/80" colored, then the image label.
     */
    private void setCountText(int size) {
        String text = getString(R.string.selected) + " <font color=#fcb045>" + size + "/" + maxSelectCount + "</font> " + getString(R.string.image);
        countText.setText(Html.fromHtml(text));
    }

    private void setSelectPaneVisible(boolean visible) {
        findView(R.id.view_select).setVisibility(visible ? View.VISIBLE : View.GONE);
        findView(R.id.view_next).setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    private void onBackClicked(View
                                       view) {
        popBackSafely();
    }

    /**
     * In insert mode the host activity must implement SelectionListener, since it is cast
     * directly; it receives the selection and the position before the fragment is popped. For a
     * new project more than two images are needed, so three is the smallest accepted count; the
     * project and sticker managers are cleared before the clips are stored so no earlier state
     * carries over.
     */
    private void confirmSelection() {
        if (addPosition != -1) {
            ImageSelectFragment.SelectionListener listener = (ImageSelectFragment.SelectionListener) getActivity();
            if (listener != null) {
                listener.onImagesInserted(selectedItems, addPosition);
            }
            requireActivity().getSupportFragmentManager().popBackStack();
        } else {
            if (selectedItems.size() > 2) {
                ProjectManager.getInstance().clear();
                StickerManager.getInstance().clear();
                ProjectManager.getInstance().setClips(selectedItems);
                createMusicAndPreview();
            } else {
                Toast.makeText(getContext(), getString(R.string.must_select_two_more_image), Toast.LENGTH_LONG).show();
            }
        }
    }

    private void loadAdBanner() {
        FrameLayout adContainer = (FrameLayout) findView(R.id.layout_ad_banner);
        AdBannerBuilder.create(requireActivity(), adContainer)
                .setAdUnitId(getString(R.string.admob_banner_id))
                .load();
    }

    @SuppressLint("StaticFieldLeak")
    private class ImageLoadTask extends AsyncTask<Void, Void, Void> {
        /**
         * Held weakly so the pending task does not keep the context alive after the fragment goes
         * away.
         */
        private WeakReference<Context> contextRef;
        private List<AlbumItem> loadedFolders;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override

        protected Void doInBackground(Void... voids) {
            // Bails out early if the fragment was detached or the context collected before the
            // task ran.
            if (!isAdded()) return null;
            Context context = contextRef.get();
            if (context == null) return null;

            List<ClipItem> loadImages = MediaUtils.getImageFiles(context);
            List<AlbumItem> foldersLst = MediaUtils.getImageFolders(context);
            Logger.i("xxxxxxxxxxx aaa size= " + loadImages.size());

            if (loadImages.size() > 0) {
                // three placeholder entries appended after the loaded images
                ClipItem placeholder = new ClipItem();
                placeholder.isPlaceholder = true;
                loadImages.add(loadImages.size(), placeholder);
                loadImages.add(loadImages.size(), placeholder);
                loadImages.add(loadImages.size(), placeholder);
            }
            Logger.i("xxxxxxxxxxx  111 aaa size= " + loadImages.size());
            loadedImages.addAll(loadImages);
            if (loadImages.size() > 0) {
                // Combined entry with id -1, using the first image as its cover and the full list,
                // placeholders included, as its images; inserting at index 0 puts it first in the
                // folder list.
                AlbumItem topAlbum = new AlbumItem(-1L, "All album", loadImages.get(0).path);
                topAlbum.images = loadImages;
                foldersLst.add(0, topAlbum);
            }
            // The adapter's list itself is filled on the main thread, in onPostExecute.
            loadedFolders = foldersLst;
            folderAdapter.setFolders(albums);

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Skips all view updates if the fragment was detached while loading ran.
            if (!isAdded()) return;

            progressBar.setVisibility(View.GONE);
            if (loadedFolders != null) albums.addAll(loadedFolders);
            // With no folders the progress bar is hidden but the grid stays unfilled.
            if (albums.isEmpty()) {
                return;
            }
            folderAdapter.notifyDataSetChanged();
            allImages.addAll(loadedImages);
            imageAdapter.notifyDataSetChanged();
            imageList.setVisibility(View.VISIBLE);
            folderList.setVisibility(View.GONE);
            Logger.i("xxxxxxxxxxx  222222 aaa size= " + allImages.size());

        }

        public ImageSelectFragment.ImageLoadTask withContext(Context context) {
            this.contextRef = new WeakReference<>(context);
            return this;
        }
    }


    /**
     * Resets selectCount to 0 instead of decrementing, because a clip selected several times is
     * one shared object.
     */
    private void clearSelection() {
        for (ClipItem item : selectedItems) {
            item.selectCount = 0;
        }
        selectedItems.clear();
        selectedAdapter.notifyDataSetChanged();
        setCountText(0);
        imageAdapter.notifyDataSetChanged();
    }

    private void createMusicAndPreview() {
        // Copies the default music in the background, then on the main thread picks the output
        // size and opens the preview with request code 32, which onActivityResult listens for.
        new AsyncTask<Void, Void, Void>() {
            private boolean musicCreated = false;

            @Override
            protected Void doInBackground(Void... voids) {
                musicCreated = MediaUtils.copyDefaultMusic(requireContext(), R.raw.music_default);
                Logger.d("xxx musicCreated: " + musicCreated);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Devices at API 21 or lower get 854x480, newer ones 1280x720, stored in static
                // fields on the application class.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    MyApplication.videoWidth = 854;
                    MyApplication.videoHeight = 480;
                } else {
                    MyApplication.videoWidth = 1280;
                    MyApplication.videoHeight = 720;
                }

                startActivityForResult(new Intent(requireActivity(), PreviewActivity.class), 32);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Walks only the images of the current folder, skipping excluded clips and paths whose files
     * no longer exist, and stops once the cap is reached; calling it again adds the same clips a
     * second time.
     */
    private void selectAllImages() {
        if (selectedItems.size() >= maxSelectCount) {
            Toast.makeText(requireContext(), getString(R.string.msg_cannot_select_more_picture), Toast.LENGTH_SHORT).show();
            return;
        }
        for (ClipItem clip : allImages) {
            if (selectedItems.size() >= maxSelectCount) break;
            if (clip.isExcluded) continue;
            File f = new File(clip.path);
            if (f.exists()) {
                clip.selectCount += 1;
                selectedItems.add(clip);
            }
        }
        imageAdapter.notifyDataSetChanged();
        selectedAdapter.notifyDataSetChanged();
        setCountText(selectedItems.size());
    }

    /**
     * Defaults are mode 0, position -1 and size 0 when an argument is absent.
     */
    private void readArguments() {
        selectType = getArguments().getInt("key_select_type", 0);
        addPosition = getArguments().getInt("key_position_add_image", -1);
        photoListSize = getArguments().getInt("key_photo_list_size", 0);
        maxSelectCount -= photoListSize;
        boolean showSelectPane = selectType != SELECT_TYPE_REPLACE && selectType != SELECT_TYPE_EDIT;
        setSelectPaneVisible(showSelectPane);
    }

    private void initToolbar() {
        app = MyApplication.getInstance();
        nextPane = findView(R.id.view_next);
        selectPane = findView(R.id.view_select);
        folderNameText = (TextView) findView(R.id.tv_folder_name);
        arrowIcon = (ImageView) findView(R.id.iv_show);
        toolbar = findView(R.id.view_toolbar);
        toolbar.setOnClickListener(this::toggleFolderList);
        findView(R.id.iv_back).setOnClickListener(this::onBackClicked);
    }

    /**
     * Produces the same text as setCountText but with a span instead of HTML; setupViews uses it
     * for the initial label.
     */
    public void refreshCountLabel() {
        String labelText = getString(R.string.selected);
        String allText = getString(R.string.selected) + " " + selectedItems.size() + "/" + maxSelectCount;
        int accentColor = getResources().getColor(R.color.colorAccent);
        SpannableString spannable = new SpannableString(getString(R.string.selected) + " " + selectedItems.size() + "/" + maxSelectCount + " " + getString(R.string.image));
        // The color span starts just after the label and the space that follows it, and covers
        // the "size/max" count, as setCountText colors it.
        spannable.setSpan(new ForegroundColorSpan(accentColor), labelText.length() + 1, allText.length(), 0);
        countText.setText(spannable);
    }

    @Override
    public void onItemRemoved(int position) {
        // Positions outside the strip are ignored.
        if (position < 0 || position >= selectedItems.size()) {
            return;
        }
        ClipItem removedItem = selectedItems.remove(position);
        removedItem.selectCount -= 1;
        selectedAdapter.notifyItemRemoved(position);

        setCountText(selectedItems.size());
        updateSelectPaneVisibility();

        // Every grid cell showing the removed clip's id is refreshed, so its selection badge drops
        // by one.
        for (int i = 0; i < allImages.size(); i++) {
            if (removedItem.id == allImages.get(i).id) {
                imageAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void setupViews() {
        initToolbar();
        readArguments();
        bindViews();
        loadAdBanner();
        setSelectPaneHeight();

        folderAdapter = new AlbumAdapter(getContext(), albums, this, 0);
        selectedAdapter = new SelectedImageAdapter(getContext(), selectedItems, this);

        folderList.setLayoutManager(new WrapContentLinearLayoutManager(requireContext()));
        folderList.setItemAnimator(new DefaultItemAnimator());
        folderList.setAdapter(folderAdapter);

        imageAdapter = new ImageAdapter(getContext(), allImages, this);
        imageList.setLayoutManager(new WrapContentGridLayoutManager(getContext(), 3));
        imageList.setItemAnimator(new DefaultItemAnimator());
        imageList.setAdapter(imageAdapter);

        selectedImagesList.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        selectedImagesList.addItemDecoration(new SpacingItemDecoration(requireContext(), R.dimen._2sdp));
        selectedImagesList.setItemAnimator(new DefaultItemAnimator());
        selectedImagesList.setAdapter(selectedAdapter);

        // Swiping or dragging in the selected strip goes through this helper; drags are started
        // from onStartDrag.
        swipeCallback = new FadeSwipeCallback(selectedAdapter);
        itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(selectedImagesList);

        selectedAdapter.notifyDataSetChanged();
        refreshCountLabel();
        updateSelectPaneVisibility();
        new ImageLoadTask().withContext(requireContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onImageClicked(int pos) {
        // Rejects a missing position, an empty grid or an excluded clip with an error toast.
        if (pos == -1 || allImages.size() == 0 || allImages.get(pos).isExcluded) {
            Toast.makeText(getContext(), R.string.msg_image_error, Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectType == SELECT_TYPE_EDIT) {
            // Launched from the activity, so the editor's result is delivered to the activity
            // rather than to this fragment's onActivityResult.
            Intent intent = new Intent(requireContext(), ImageEditActivity.class);
            intent.putExtra("com.libedit.edit.PHOTO_TYPE", 1);
            intent.putExtra("com.libedit.edit.KEY_PHOTO_PATH", allImages.get(pos).path);
            requireActivity().startActivityForResult(intent, 32);
        } else {
            ClipItem clip;
            if (selectedItems.size() >= maxSelectCount) {
                Toast.makeText(getContext(), R.string.msg_cannot_select_more_picture, Toast.LENGTH_SHORT).show();
                return;
            }
            // Selection appends to the end of the strip and bumps the clip's count, so tapping one
            // image twice gives two strip entries and a count of 2.
            clip = allImages.get(pos);
            clip.selectCount += 1;
            imageAdapter.notifyItemChanged(pos);
            selectedItems.add(clip);
            selectedAdapter.notifyItemInserted(selectedItems.size() - 1);
            setCountText(selectedItems.size());
            updateSelectPaneVisibility();
        }
    }

    /**
     * Sets the selected strip's height to a third of the screen width, for example 360 px on a
     * 1080 px wide screen.
     */
    public void setSelectPaneHeight() {
        selectPane = findView(R.id.view_select);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        selectPane.getLayoutParams().height = displayMetrics.widthPixels / 3;
    }

    public void setSortOrder(int order) {
        this.sortOrder = order;
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed preview result broadcasts that the draft list changed.
        if (requestCode == 32 && resultCode == Activity.RESULT_OK) {
            requireContext().sendBroadcast(new Intent("ISlideshowMakerkey_draft_list_changed"));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_next:
                confirmSelection();
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_sliding, container, false);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.item_a_z:
                setSortOrder(SORT_A_Z);
                break;
            case R.id.item_asc:
                setSortOrder(SORT_ASC);
                break;
            case R.id.item_desc:
                setSortOrder(SORT_DESC);
                break;
            default:
                break;
            case R.id.item_z_a:
                setSortOrder(SORT_Z_A);
                break;
        }
        return false;
    }

    @Override
    public void popBackSafely() {
        if (folderList.getVisibility() == View.VISIBLE) {
            arrowIcon.setRotation(folderList.getVisibility() == View.GONE ? 180 : 0);
            folderList.setVisibility(View.GONE);
        } else {
            if (addPosition != -1) {
                requireActivity().getSupportFragmentManager().popBackStack();
            } else {
                ProjectManager.getInstance().clear();
                app.clearState();
                requireActivity().getSupportFragmentManager().popBackStack();
            }
        }
    }

    @Override
    public void onFolderSelected(AlbumItem folder) {
        allImages.clear();
        allImages.addAll(folder.images);
        imageAdapter.notifyDataSetChanged();
        folderList.setVisibility(View.GONE);
        imageList.setVisibility(View.VISIBLE);
        imageList.scrollToPosition(0);
        arrowIcon.setRotation(0);
        folderNameText.setText(folder.name);
    }

    /**
     * The sliding panel callbacks below do nothing here.
     */
    @Override
    public void onPanelOpened(View panel) {

    }

    @Override
    public void onPanelClosed(View panel) {

    }

    @Override
    public void onPanelAnchored(View panel) {

    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelHidden(View panel) {

    }
}
