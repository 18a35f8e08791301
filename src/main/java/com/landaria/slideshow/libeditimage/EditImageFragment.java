/*
 * Runs a single-photo editor. The photo path comes from the fragment arguments and is decoded on a
 * background task, then shown scaled to fit the editor area. A bottom menu opens child tool
 * fragments (filter, adjust, rotate, sticker, text, crop), and those tools report bitmaps back
 * through listener callbacks. Preview callbacks only replace currentBitmap, while commit callbacks
 * also push it into a bounded undo/redo list that undo, redo and showHistoryBitmap walk. Stickers
 * stay as overlays in the StickerView until save, when renderEditedBitmap draws them into a
 * full-size copy. SaveImageTask writes that copy, and editMode then decides between storing a
 * draft clip and returning the path to the calling activity.
 */
package com.landaria.slideshow.libeditimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Layout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.edit.filter.FilterPanel;
import com.google.android.material.slider.Slider;
import com.landaria.slideshow.fragment.PhotoPreviewFragment;
import com.landaria.slideshow.libeditimage.customview.EditorCallback;
import com.landaria.slideshow.libeditimage.customview.StickerEditorCallback;
import com.landaria.slideshow.libeditimage.model.ImageItem;
import com.landaria.slideshow.libeditimage.model.MenuItem;
import com.landaria.slideshow.libeditimage.model.TextStyle;
import com.landaria.slideshow.model.ClipItem;
import com.landaria.slideshow.util.AppFolders;
import com.landaria.slideshow.util.Logger;
import com.landaria.slideshow.videomaker.videoeditor.R;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.TextStickerStyle;
import com.xiaopo.flying.sticker.ZoomIconEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.CallbackIconEvent;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.DeleteIconEvent;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import core.AdHelper;
import core.AdjustFragment;
import core.AppLog;
import app.core.BaseEditFragment;
import core.BitmapCache;
import core.BitmapLoader;
import core.BitmapUtils;
import core.CropFragment;
import app.core.DraftManager;
import core.ExitDialog;
import core.FilterFragment;
import core.LoadingFragment;
import core.MenuAdapter;
import core.RotateFragment;
import core.SaveImageTask;
import core.ScreenUtils;
import app.core.StickerAdapter;
import app.core.StickerTransformAdapter;
import core.StickerEditFragment;
import app.core.StickerFragment;
import app.core.StickerRepository;
import app.core.TextEditorFragment;
import core.TextInputFragment;
import core.TextStickerFragment;
import core.EditorHost;

public class EditImageFragment extends BaseEditFragment implements MenuAdapter.OnItemSelectedListener, FilterPanel.Listener,
        View.OnClickListener,
        RotateFragment.Listener,
        StickerAdapter.OnStickerClickListener,
        EditorCallback.Tool,
        StickerTransformAdapter.StickerListener,
        SaveImageTask.Listener,
        EditorHost.Listener,
        FilterFragment.Listener,
        AdjustFragment.Listener,
        Slider.OnSliderTouchListener,
        CropFragment.Listener, View.OnTouchListener,
        TextInputFragment.Listener,
        TextStickerFragment.Listener,
        TextEditorFragment.TextEditorListener {
    private static final String CLASS_NAME = EditImageFragment.class.getName();
    /**
     * The mode values equal the item positions produced by buildMenuItems, so onItemSelected can
     * switch on the adapter position directly: 0 filter, 1 adjust, 2 rotate, 3 sticker, 4 text, 5
     * crop. Reordering either side without the other opens the wrong tool.
     */
    private static final int MODE_ADJUST = 1;
    private static final int MODE_ROTATE = 2;
    private static final int MODE_FILTER = 0;
    private static final int MODE_CROP = 5;
    private static final int MODE_STICKER = 3;
    private static final int MODE_TEXT = 4;
    /**
     * Upper bound on historyBitmaps. pushHistory keeps the list at this size once it is full by
     * dropping one entry for each new one.
     */
    private static final int MAX_HISTORY = 8;

    /**
     * Mutable copy of the loaded photo. It is also history entry 0 and the input handed to the
     * filter tool.
     */
    private Bitmap originalBitmap;
    private String imagePath;
    /**
     * Copy of currentBitmap taken when the adjust tool opens. It is shown while the original
     * button is held, through onTouch or onOriginalPreview, so the user can compare against the
     * state before adjusting.
     */
    private Bitmap backupBitmap;
    /**
     * Read from the arguments. It selects the outcome in onSaveFinished: 1 stores a draft clip and
     * opens a preview, 2 returns the saved path to the calling activity, and any other value does
     * nothing after the save.
     */
    private int editMode = 0;

    private ArrayList<ImageItem> models = new ArrayList<>();
    /**
     * The bitmap on screen and the base for saving. It usually refers to a history entry, but the
     * preview callbacks (onImageUpdated, onImagePreviewed, onImageChanged) set it to a bitmap that
     * enters history only when a commit callback pushes it.
     */
    private Bitmap currentBitmap;
    /**
     * Undo/redo list ordered oldest first. When the list is not empty, historyIndex points at the
     * entry that undo and redo move away from.
     */
    private List<Bitmap> historyBitmaps;
    /**
     * Position of the shown entry in historyBitmaps. undo only moves it while it is above 0, and
     * redo only while it is below size - 1.
     */
    private int historyIndex;
    private ImageView imageContainer;
    private StickerView stickerView;
    private RecyclerView bottomMenu;
    private MenuAdapter menuAdapter;
    private RelativeLayout editorContainer;

    /**
     * Panel holding the adjust slider. It is toggled by setAdjustControlVisible and hidden
     * whenever the adjust tool closes.
     */
    private View adjustControlView;
    private Slider seekBar;
    private ProgressBar progressBar;

    private ImageView undoButton;
    private ImageView redoButton;
    /**
     * The sticker handle icons are built once in initStickerView and then passed to setIcons each
     * time a sticker is selected or created.
     */
    private com.xiaopo.flying.sticker.StickerIcon deleteIcon;
    private com.xiaopo.flying.sticker.StickerIcon resizeIcon;
    private com.xiaopo.flying.sticker.StickerIcon flipIcon;
    private com.xiaopo.flying.sticker.StickerIcon editIcon;

    /**
     * The argument keys used here are the ones onViewReady reads back. onSaveFinished also reuses
     * the path key for the result intent.
     */
    public static EditImageFragment newInstance(String path, int mode) {
        Bundle args = new Bundle();
        args.putString("com.libedit.edit.KEY_PHOTO_PATH", path);
        args.putInt("com.libedit.edit.PHOTO_TYPE", mode);
        EditImageFragment fragment = new EditImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * History starts empty. The first pushHistory call, made by LoadBitmapTask, puts the loaded
     * photo at index 0.
     */
    public EditImageFragment() {
        historyBitmaps = new ArrayList<>();
        historyIndex = 0;
        backupBitmap = null;
    }

    @Override
    public void onViewReady() {
        // From the arguments, so a fragment recreated after rotation or a process restore keeps them.
        imagePath = requireArguments().getString("com.libedit.edit.KEY_PHOTO_PATH");
        editMode = requireArguments().getInt("com.libedit.edit.PHOTO_TYPE");
        // Views are looked up first because every following setup call and the load task use the
        // fields filled here.
        findViews();
        bindClickListeners();
        initMenu();
        setupToolbar();
        // Without a path there is nothing to edit, so the host activity closes. This happens after
        // the views are bound so the layout is already in a consistent state.
        if (imagePath == null) {
            requireActivity().finish();
            return;
        }
        // The loading fragment sits in my_fragment as the base state. handleBack treats its
        // presence as "no tool open".
        addFragmentSafely(LoadingFragment.newInstance(), R.id.my_fragment, Transition.NONE);

        // The icons and the operation listener must exist before stickers can be added or touched.
        initStickerView();
        // The thread pool executor lets this load run in parallel with other AsyncTasks, not
        // queued behind them on the serial executor.
        new LoadBitmapTask(requireContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit_image_new, container, false);
    }


    /**
     * Builds asset paths for a numbered sticker group, from 1 up to a per-group count. For
     * example, group 2 yields "sticker/2/1.png" through "sticker/2/9.png", nine paths. Any group
     * number outside 1 to 6 returns an empty list.
     */
    private ArrayList<String> getStickerPaths(int i) {
        ArrayList<String> arrayList = new ArrayList<>();
        switch (i) {
            case 1:
                arrayList.clear();
                for (int i2 = 1; i2 <= 18; i2++) {
                    arrayList.add("sticker/4/" + i2 + ".png");
                }
                break;
            case 2:
                arrayList.clear();
                for (int i3 = 1; i3 <= 9; i3++) {
                    arrayList.add("sticker/2/" + i3 + ".png");
                }
                break;
            case 3:
                arrayList.clear();
                for (int i4 = 1; i4 <= 16; i4++) {
                    arrayList.add("sticker/3/" + i4 + ".png");
                }
                break;
            case 4:
                arrayList.clear();
                for (int i5 = 1; i5 <= 15; i5++) {
                    arrayList.add("sticker/4/" + i5 + ".png");
                }
                break;
            case 5:
                arrayList.clear();
                for (int i6 = 1; i6 <= 8; i6++) {
                    arrayList.add("sticker/7/" + i6 + ".png");
                }
                break;
            case 6:
                arrayList.clear();
                for (int i7 = 1; i7 <= 19; i7++) {
                    arrayList.add("sticker/6/" + i7 + ".png");
                }
                break;
        }
        return arrayList;
    }


    /**
     * A DrawableSticker opens the image sticker editor and a TextSticker opens the text sticker editor. Any
     * other type, or no selection, does nothing.
     */
    private void editCurrentSticker(StickerView stickerView) {
        if (stickerView == null) return;

        Sticker currentSticker = stickerView.getCurrentSticker();


        if (currentSticker instanceof DrawableSticker) {
            openImageStickerFragment((DrawableSticker) currentSticker);

        } else if (currentSticker instanceof TextSticker) {
            openTextStickerFragment((TextSticker) currentSticker);
        }
    }


    /**
     * Produces the bitmap that gets saved. currentBitmap is drawn at full resolution, then every
     * sticker is drawn on top with its on-screen matrix scaled from view size to bitmap size. Any
     * exception returns null, and onClick then skips the save.
     */
    private Bitmap renderEditedBitmap() {
        Bitmap copy;
        try {
            Paint paint;
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            // The output has the same pixel size as currentBitmap, not the size shown on screen,
            // so the saved image keeps the edited resolution.
            copy = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(copy);
            // Adds bitmap filtering to every draw on this canvas, which smooths the stickers when
            // their matrices scale them.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(currentBitmap, 0F, 0F, paint);

            // Ratio of bitmap pixels to view pixels. For example, a 2000 px wide bitmap shown 1000
            // px wide gives 2.0, so a sticker placed at x = 100 on screen is drawn at x = 200 in
            // the output.
            float scale = (currentBitmap.getWidth() * 1F) / imageContainer.getWidth();
            if (this.stickerView != null) {
                for (int i = 0; i < this.stickerView.getStickersList().size(); i++) {
                    Sticker sticker = (Sticker) this.stickerView.getStickersList().get(i);
                    Matrix matrix = new Matrix();
                    // A copy is scaled so the sticker's own matrix, which the StickerView keeps
                    // using for display, stays unchanged.
                    matrix.set(sticker.getMatrix());
                    matrix.postScale(scale, scale);
                    sticker.draw(canvas, matrix);
                }
            }

        } catch (Exception e) {
            copy = null;
            e.printStackTrace();
        }
        return copy;
    }

    /**
     * Needs at least two entries and a position above 0. Stepping back only moves historyIndex and
     * shows that entry, so redo can return to the later ones.
     */
    private void undo() {
        if (this.historyBitmaps.size() != 0 && this.historyBitmaps.size() != 1) {
            int i = this.historyIndex;
            if (i != 0) {
                this.historyIndex = i - 1;
                showHistoryBitmap();
                updateUndoRedoButtons();
            }
        }
    }

    /**
     * Creates the four handle icons and registers the StickerView operation listener. The edit
     * icon routes through editCurrentSticker, which picks the editor for the current sticker's
     * type.
     */
    private void initStickerView() {
        deleteIcon = new com.xiaopo.flying.sticker.StickerIcon(ContextCompat.getDrawable(activity, R.drawable.icon_delete), 0);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        resizeIcon = new com.xiaopo.flying.sticker.StickerIcon(ContextCompat.getDrawable(activity, R.drawable.icon_resize), 3);
        resizeIcon.setIconEvent(new ZoomIconEvent());
        flipIcon = new com.xiaopo.flying.sticker.StickerIcon(ContextCompat.getDrawable(activity, R.drawable.icon_flip), 1);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());
        editIcon = new com.xiaopo.flying.sticker.StickerIcon(ContextCompat.getDrawable(activity, R.drawable.icon_edit), 2);
        editIcon.setIconEvent(new CallbackIconEvent().setCallback(view -> editCurrentSticker(view)));

        // Thiết lập sự kiện lắng nghe cho StickerView
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {
            }

            // A touched sticker that is not last in the list is passed to moveSticker together with the
            // last index. Then the editor that matches its type opens.
            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
                Logger.debug("oooo", "onStickerTouchedDown");
                // Both the position and the sticker are read back from the view, so the branch
                // below only runs when the view reports a valid current sticker.
                int currentIndex = stickerView.getCurrentStickerPosition();
                Sticker currentSticker = stickerView.getCurrentSticker();
                if (currentSticker != null && currentIndex >= 0) {
                    if (currentIndex < stickerView.getStickersList().size() - 1) {
                        stickerView.moveSticker(currentIndex, stickerView.getStickersList().size() - 1);
                    }
                    if (currentSticker instanceof DrawableSticker) {
                        // Selecting any sticker shows its handles with the delete, resize and flip
                        // icons before its editor opens.
                        stickerView.setShowHandles(true);
                        stickerView.setIcons(Arrays.asList(deleteIcon, resizeIcon, flipIcon));
                        openImageStickerFragment((DrawableSticker) currentSticker);
                    }
                    if (currentSticker instanceof TextSticker) {
                        stickerView.setShowHandles(true);
                        stickerView.setIcons(Arrays.asList(deleteIcon, resizeIcon, flipIcon));
                        openTextStickerFragment((TextSticker) currentSticker);
                    }
                }
            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {
                Logger.debug("oooo", "onStickerDragFinished");
            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker, int position, boolean success) {
                Logger.debug("oooo", "onStickerDeleted");
                // A deleted sticker may still have its editor open, so every tool fragment is
                // closed.
                clearFragmentStack();
                setEditingEnabled(true);
            }

            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {
            }

            @Override
            public void onStickerReordered(@NonNull Sticker sticker, int i) {
            }
        });
    }


    /**
     * Decodes an asset image into a DrawableSticker, scales it to half size about its centre and
     * adds it with handles hidden. The asset path is stored with the sticker. On an IOException
     * the error is printed and nothing is added.
     */
    private void addAssetSticker(String path) {
        // try-with-resources closes the asset stream once the drawable has been created, including
        // when creation throws.
        try (InputStream stream = getResources().getAssets().open(path)) {
            Drawable drawable = Drawable.createFromResourceStream(getResources(),
                    new TypedValue(),
                    stream,
                    null);

            DrawableSticker sticker = new DrawableSticker(drawable, path);
            // Scales about (getWidth()/2, getHeight()/2); the shifts halve with integer truncation.
            sticker.getMatrix().postScale(0.5F, 0.5F,
                    sticker.getWidth() >> 1, sticker.getHeight() >> 1);
            stickerView.addSticker(sticker);
            stickerView.setShowHandles(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onDestroy. It recycles the original, the current and all history bitmaps. The
     * same Bitmap object can be reached through several of these references. Null entries are
     * skipped and any exception is printed and swallowed.
     */
    private void recycleBitmaps() {
        try {
            if (originalBitmap != null)
                originalBitmap.recycle();

            if (currentBitmap != null)
                currentBitmap.recycle();
            if(historyBitmaps!=null){
                for(Bitmap bitmap:historyBitmaps){
                    if(bitmap!=null)
                        bitmap.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showBitmap(Bitmap bitmap) {
        imageContainer.setImageBitmap(bitmap);
    }

    /**
     * Shows the entry at historyIndex. It returns quietly on an empty list or an index past the
     * end.
     */
    private void showHistoryBitmap() {
        if (historyBitmaps.size() == 0) {
            return;
        }

        if (historyIndex > historyBitmaps.size() - 1) {
            return;
        }

        // currentBitmap refers to the history entry itself, not a copy, so later edits start from
        // that exact object.
        currentBitmap = historyBitmaps.get(historyIndex);
        showBitmap(currentBitmap);
        // A restored entry can have a different size after rotate or crop, so the image view is
        // resized after layout.
        postUpdateImageSize();
    }

    /**
     * Pops the top entry of the child back stack, whichever fragment that is. popBackStack is
     * asynchronous, so the fragment stays attached until the manager runs its pending
     * transactions.
     */
    private void popFragment(Fragment fragment) {
        fragment.getClass().getName();
        getChildFragmentManager().popBackStack();
    }

    /**
     * Returns early when there is no list or the fragment is detached, because the buttons may not
     * be usable then.
     */
    private void updateUndoRedoButtons() {
        if (historyBitmaps == null || !isAdded()) return;

        // With a single entry there is nothing to step to, and both buttons get their "_enable"
        // images. Otherwise each button's image depends on whether historyIndex can still move in
        // its direction.
        if (historyBitmaps.size() == 1) {
            undoButton.setVisibility(View.VISIBLE);
            redoButton.setVisibility(View.VISIBLE);
            redoButton.setImageResource(R.drawable.ic_redo_enable);
            undoButton.setImageResource(R.drawable.ic_undo_enable);
            return;
        }
        undoButton.setVisibility(View.VISIBLE);
        redoButton.setVisibility(View.VISIBLE);
        undoButton.setImageResource(historyIndex > 0 ? R.drawable.ic_undo : R.drawable.ic_undo_enable);
        redoButton.setImageResource(historyIndex < historyBitmaps.size() - 1 ? R.drawable.ic_redo : R.drawable.ic_redo_enable);

    }

    /**
     * btn_original gets both a click and a touch listener. onTouch returns false, so the click is
     * still delivered after the press preview.
     */
    private void bindClickListeners() {
        findView(R.id.btn_back).setOnClickListener(this);
        findView(R.id.btn_save_photo).setOnClickListener(this);
        findView(R.id.btn_undo).setOnClickListener(this);
        findView(R.id.btn_reset).setOnClickListener(this);
        findView(R.id.btn_original).setOnClickListener(this);
        findView(R.id.btn_original).setOnTouchListener(this);
    }

    /**
     * Closes every open tool and keeps pending edits. A changed filter or adjust state is pushed
     * to history before its fragment is popped, and the adjust panel is hidden. Each matching
     * fragment triggers one popBackStack, and all of them are queued together because popping is
     * asynchronous. The loading fragment is never popped.
     */
    private void clearFragmentStack() {
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (fragment != null) {
                // Check if the fragment is one of the editing fragments
                if (fragment instanceof FilterFragment) {
                    if (((FilterFragment) fragment).isFilterChanged()) {
                        onFilterExited();
                    }
                    popFragment(fragment);
                }
                if (fragment instanceof AdjustFragment) {
                    if (((AdjustFragment) fragment).hasChanges) {
                        onEditCommitted();
                    }
                    setAdjustControlVisible(false);
                    popFragment(fragment);
                }
                if (fragment instanceof StickerFragment) {
                    popFragment(fragment);
                }
                if (fragment instanceof CropFragment) {
                    popFragment(fragment);
                }
                if (fragment instanceof StickerEditFragment)
                    popFragment(fragment);
                if (fragment instanceof TextStickerFragment || fragment instanceof TextEditorFragment)
                    popFragment(fragment);
            }
        }
    }


    /**
     * The menu scrolls horizontally. Its selection comes back to onItemSelected as a position.
     */
    private void initMenu() {
        menuAdapter = new MenuAdapter(activity, buildMenuItems());
        menuAdapter.setOnItemSelectedListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        bottomMenu.setLayoutManager(linearLayoutManager);
        bottomMenu.setAdapter(menuAdapter);
    }

    /**
     * The item order must stay in step with the MODE constants, because the position selects the
     * tool.
     */
    private List<MenuItem> buildMenuItems() {
        List<MenuItem> items = new ArrayList<>();
        items.add(new MenuItem(getString(R.string.filter), R.drawable.ic_filter_new));
        items.add(new MenuItem(getString(R.string.adjust), R.drawable.ic_adjust_new));
        items.add(new MenuItem(getString(R.string.rotate), R.drawable.ic_rotate_new_1));
        items.add(new MenuItem(getString(R.string.sticker), R.drawable.ic_sticker_new));
        items.add(new MenuItem(getString(R.string.text), R.drawable.ic_text_edit));
        items.add(new MenuItem(getString(R.string.crop), R.drawable.ic_crop_new));
        return items;
    }

    /**
     * Hides both toolbars while the text input is shown. onTextInputClosed shows them again. A
     * null sticker means a new text. Otherwise the existing sticker is edited with defaultText
     * prefilled.
     */
    private void openTextEditor(String defaultText, TextSticker sticker) {
        try {
            setToolbarVisible(false);
            addFragment(TextInputFragment.newInstance(defaultText, sticker).setListener(this), R.id.container_edit_photo, Transition.POP_UP);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Moves forward only while a later entry exists, so at least two entries are needed.
     */
    private void redo() {
        if (this.historyBitmaps.size() == 0 || this.historyBitmaps.size() == 1 || this.historyIndex >= this.historyBitmaps.size() - 1) {
            return;
        }
        this.historyIndex++;
        showHistoryBitmap();
        updateUndoRedoButtons();
    }

    private void onToolbarBack(View view) {
        handleBack();
    }

    /**
     * Returns a copy of originalMatrix scaled by scale with its translation scaled too. preScale
     * leaves the translation column untouched, so the extra translate adds t * scale - t. For
     * example, translation (10, 20) with scale 2 ends at (20, 40).
     */
    private Matrix scaleMatrix(final Matrix originalMatrix,
                               final float scale) {
        Matrix scaledMatrix = new Matrix(originalMatrix);

        float[] matrixValues = new float[9];

        originalMatrix.getValues(matrixValues);

        float translationX = matrixValues[Matrix.MTRANS_X];

        float translationY = matrixValues[Matrix.MTRANS_Y];

        scaledMatrix.preScale(scale, scale);

        Matrix translationMatrix = new Matrix();

        translationMatrix.setTranslate(translationX * scale - translationX, translationY * scale - translationY);

        scaledMatrix.postConcat(translationMatrix);

        return scaledMatrix;
    }

    /**
     * If a sticker editor is already in my_fragment, only its alpha value is refreshed. Otherwise
     * all tools are closed first so that only one tool is open, and a new editor is added.
     */
    private void openImageStickerFragment(DrawableSticker imageSticker) {
        if (!isAdded())
            return;
        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.my_fragment);
        if (currentFragment instanceof StickerEditFragment && currentFragment.isAdded()) {
            ((StickerEditFragment) currentFragment).updateSticker(imageSticker.getAlpha());
        } else {
            clearFragmentStack();
            addFragmentSafely(StickerEditFragment.newInstance(imageSticker.getAlpha(), this), R.id.my_fragment, Transition.POP_UP);
        }


    }


    private float getDefaultValue() {
        return 0F;
    }

    /**
     * Ignores the no-selection position and detached states. Each case opens one tool with this
     * fragment as its listener. Exceptions while building a tool are printed and no tool opens.
     */
    @Override
    public void onItemSelected(int position) {

        if (!isAdded() || position == -1)
            return;

        switch (position) {
            case MODE_FILTER:
                try {
                    // The filter tool works from originalBitmap, the loaded photo, not from
                    // currentBitmap.
                    addFragmentSafely(FilterFragment.newInstance(originalBitmap, this), R.id.my_fragment, Transition.POP_UP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case MODE_ADJUST:
                try {
                    // A mutable copy taken before the adjust tool changes anything. It backs the
                    // press-to-compare preview.
                    backupBitmap = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    AdjustFragment adjustFragment = AdjustFragment.newInstance(currentBitmap);
                    adjustFragment.setListener(this);
                    addFragmentSafely(adjustFragment, R.id.my_fragment, Transition.POP_UP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case MODE_ROTATE:
                try {
                    // Rotate is added to the full-screen container_edit_photo, not the bottom tool
                    // slot my_fragment.
                    addFragment(RotateFragment.newInstance(currentBitmap, this), R.id.container_edit_photo, Transition.POP_UP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case MODE_STICKER:
                try {
                    // With no sticker paths available, the sticker picker is not opened at all.
                    ArrayList<String> paths = StickerRepository.getInstance().getStickers();
                    if (paths == null || paths.size() == 0) {
                        return;
                    }
                    addFragmentSafely(StickerFragment.newInstance(null, paths, this), R.id.my_fragment, Transition.POP_UP);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case MODE_TEXT:
                // Empty text with a null sticker makes onTextConfirmed create a new TextSticker.
                openTextEditor("", null);
                break;

            case MODE_CROP:
                try {
                    addFragmentSafely(CropFragment.newInstance(currentBitmap,this), R.id.my_fragment, Transition.POP_UP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Picking an asset in the sticker picker adds it straight to the StickerView.
     */
    @Override
    public void onStickerSelected(String imagePath) {
        addAssetSticker(imagePath);
    }

    /**
     * Handles back, compare, save and the undo/redo icons. Any other id falls through to default
     * and does nothing.
     */
    @Override
    public void onClick(View view) {
        if (!isAdded())
            return;
        switch (view.getId()) {
            case R.id.btn_back:
                handleBack();
                break;
            case R.id.btn_original:
                Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.my_fragment);
                if (currentFragment instanceof AdjustFragment) if (((AdjustFragment) currentFragment).hasChanges) {
                    Bitmap backup = backupBitmap;
                }
                break;
            case R.id.tv_save:
                // Stickers are flattened into a new bitmap here. A null result means rendering
                // failed, and no save is started.
                Bitmap edited = renderEditedBitmap();
                if (edited == null) {
                    return;
                }
                // editMode goes to the task and comes back through onSaveFinished, which decides
                // what happens next.
                SaveImageTask task = new SaveImageTask(requireActivity(), edited, editMode);
                task.setListener(this);
                task.execute();

                break;
            case R.id.iv_undo:
                undo();
                break;
            case R.id.iv_redo:
                redo();
                break;

            default:
                break;

        }
    }

    /**
     * Text style handlers act only when the selected sticker is a TextSticker, and they redraw the
     * view after each change.
     */
    @Override
    public void onAlignmentChanged(Layout.Alignment alignment) {
        if (this.stickerView == null) {
            return;
        }

        if (stickerView.getCurrentSticker() instanceof TextSticker) {
            TextSticker stickerText = (TextSticker) this.stickerView.getCurrentSticker();
            if (stickerText == null || alignment == null) {
                return;
            }
            stickerText.setAlignment(alignment);
            this.stickerView.invalidate();
        }
    }

    /**
     * Runs when SaveImageTask finishes and does nothing once the fragment is detached.
     */
    @Override
    public void onSaveFinished(String path, String title, Uri uri) {
        if (!isAdded())
            return;
        switch (editMode) {
            case 1: {
                ClipItem clip = new ClipItem();
                clip.path = path;
                clip.title = title;
                // The clip time is stored in seconds since the epoch.
                clip.time = System.currentTimeMillis() / 1000L;
                // The size is read from the written file. File.length returns 0 for a file that
                // does not exist.
                clip.size = new File(path).length();
                clip.uri = uri==null?null:uri.toString();
                DraftManager.getInstance(requireContext()).addClip(clip);
                addFragment(PhotoPreviewFragment.newInstance(clip.path, false), R.id.container_edit_photo, Transition.FADE);
            }
            break;
            case 2: {
                // The saved path is returned under the same key used for the incoming path
                // argument.
                Intent intent = new Intent();
                intent.putExtra("com.libedit.edit.KEY_PHOTO_PATH", path);
                requireActivity().setResult(Activity.RESULT_OK, intent);
                requireActivity().finish();
            }
        }
    }

    /**
     * color is a color resource id. It is resolved against the current context, and the call does
     * nothing when the fragment is detached.
     */
    private void setTintColor(ImageView view, int color) {
        if (isAdded())
            view.setColorFilter(ContextCompat.getColor(requireContext(), color));
    }



    /**
     * Inserts a bitmap right after the current position and makes it current. Entry 0, the first
     * image pushed, is never dropped. On a full list an entry is dropped so the list stays at
     * MAX_HISTORY: with the newest entry shown, index 1 is removed and the new bitmap is appended. So with 8 entries and historyIndex 7, the list stays
     * at 8 and historyIndex stays 7. On an empty list the first push lands at index 0 with
     * historyIndex 0.
     */
    private void pushHistory(Bitmap bitmap) {
        // Called from the load task and the commit callbacks (filter exit, adjust commit, rotate
        // done, crop). The pushed bitmap is stored by reference.
        if(historyBitmaps==null) return;
        Logger.log("xxx bitmap size  before= " + historyBitmaps.size() + "   currentPos= " + historyIndex);

        if (historyBitmaps.size() == MAX_HISTORY) {
            // When full at the newest entry, drop the oldest entry after the first one
            if (historyIndex == historyBitmaps.size() - 1) {
                historyBitmaps.remove(1);
                historyBitmaps.add(historyIndex, bitmap);
            } else {
                if (historyIndex < historyBitmaps.size() - 1) {
                    historyIndex += 1;
                } else {
                    historyIndex = historyBitmaps.size();
                }
                historyBitmaps.add(historyIndex, bitmap);
                // Back to MAX_HISTORY: drop entry 1, or the last redo entry when the new one is entry 1.
                int drop = historyIndex > 1 ? 1 : historyBitmaps.size() - 1;
                historyBitmaps.remove(drop);
                // Example: with 8 entries and historyIndex 3, the new bitmap goes to index 4 and
                // the list grows to 9. Entry 1 is removed, the new bitmap shifts to index 3, and
                // historyIndex becomes 3. With historyIndex 0 the new bitmap lands at 1, the last
                // entry is dropped, and the index stays 1.
                if (drop < historyIndex) historyIndex--;
            }
        } else {
            // Below the limit the new bitmap goes right after the current entry. Example: with 3
            // entries and historyIndex 1, it is inserted at 2 and the former entry 2 moves to 3,
            // where redo can still reach it.
            if (historyIndex < historyBitmaps.size() - 1) {
                historyIndex += 1;
            } else {
                historyIndex = historyBitmaps.size();
            }
            historyBitmaps.add(historyIndex, bitmap);
        }
        Logger.log("xxx bitmap size  after= " + historyBitmaps.size() + "   currentPos= " + historyIndex);

        updateUndoRedoButtons();
    }

    /**
     * An open TextStickerFragment or TextEditorFragment is refreshed with the sticker instead of
     * being replaced. Any other open tool is closed before the text style panel is added to
     * my_fragment.
     */
    private void openTextStickerFragment(TextSticker sticker) {
        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.my_fragment);

        if (currentFragment != null && currentFragment.isAdded()) {
            if (currentFragment instanceof TextStickerFragment) {
                ((TextStickerFragment) currentFragment).updateSticker(sticker);
                return;
            } else if (currentFragment instanceof TextEditorFragment) {
                ((TextEditorFragment) currentFragment).refreshChildFragments(sticker, 0L, 0L);
                return;
            } else {
                clearFragmentStack();
            }
        }
        stickerView.setShowHandles(true);

        addFragmentSafely(TextStickerFragment.newInstance(sticker).setListener(this), R.id.my_fragment, Transition.NONE);

    }

    /**
     * Only changes visibility when the state really differs. GONE releases the panel's layout
     * space.
     */
    public void setAdjustControlVisible(boolean value) {
        if (value) {
            if (adjustControlView.getVisibility() == View.VISIBLE) {
                return;
            }
            adjustControlView.setVisibility(View.VISIBLE);
            return;
        }
        if (adjustControlView.getVisibility() == View.GONE) {
            return;
        }
        adjustControlView.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE hides both bars but keeps their layout space.
     */
    public void setToolbarVisible(boolean visible) {
        findView(R.id.toolbar).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        findView(R.id.view_tools_toolbar).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * The slider and the undo/redo icons get their listeners here, while the other buttons are
     * bound in bindClickListeners and setupToolbar.
     */
    private void findViews() {
        editorContainer = (RelativeLayout) findView(R.id.container_editor);
        stickerView = (StickerView) findView(R.id.sticker_view);
        bottomMenu = (RecyclerView) findView(R.id.recycle_menu_bottom);
        imageContainer = (ImageView) findView(R.id.img_container_collage);
        adjustControlView = findView(R.id.view_control_adjust);
        seekBar = (Slider) findView(R.id.seek_bar);
        seekBar.addOnSliderTouchListener(this);
        progressBar = (ProgressBar) findView(R.id.progressbar);
        undoButton = (ImageView) findView(R.id.iv_undo);
        redoButton = (ImageView) findView(R.id.iv_redo);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);

    }

    /**
     * Posted so the resize runs after the container has been laid out and its width and height are
     * known.
     */
    private void postUpdateImageSize() {
        editorContainer.post(() -> resizeImageView());
    }

    /**
     * The navigation icon goes through handleBack, the same path as the back button.
     */
    private void setupToolbar() {
        final Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        toolbar.setNavigationOnClickListener(view -> onToolbarBack(view));
        findView(R.id.tv_save).setOnClickListener(this);
    }


    /**
     * Fits the bitmap inside the container while keeping its aspect ratio, scaling up as well as
     * down. Example: a 2000x1000 bitmap in a 1080x1500 container gives min(0.54, 1.5) = 0.54 and a
     * 1080x540 view. A 500x500 bitmap in the same container gives 2.16 and 1080x1080.
     */
    private void resizeImageView() {
        float scale = Math.min(1f * editorContainer.getWidth() / currentBitmap.getWidth(), 1f * editorContainer.getHeight() / currentBitmap.getHeight());
        int newWidth = (int) (scale * currentBitmap.getWidth());
        int newHeight = (int) (scale * currentBitmap.getHeight());
        ViewGroup.LayoutParams params = imageContainer.getLayoutParams();
        params.width = newWidth;
        params.height = newHeight;
        imageContainer.setLayoutParams(params);
        imageContainer.invalidate();
    }

    /**
     * Back closes the tool shown in my_fragment. Filter and adjust get the same history push as in
     * clearFragmentStack, and the sticker editors also call setShowHandles(false) on the sticker view.
     * Only when the loading fragment is in place, meaning no tool is open, does back ask to leave.
     */
    public void handleBack() {
        // When my_fragment is empty or holds some other fragment, back does nothing here.
        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.my_fragment);
        if (currentFragment instanceof FilterFragment) {
            if (((FilterFragment) currentFragment).isFilterChanged()) {
                onFilterExited();
            }
            popFragment(currentFragment);
        } else if (currentFragment instanceof AdjustFragment) {
            if (((AdjustFragment) currentFragment).hasChanges) {
                onEditCommitted();
            }
            setAdjustControlVisible(false);
            popFragment(currentFragment);
        } else if (currentFragment instanceof StickerFragment) {
            popFragment(currentFragment);
        } else if (currentFragment instanceof CropFragment) {
            popFragment(currentFragment);
        } else if (currentFragment instanceof StickerEditFragment) {
            Logger.log("ooooooooo 111111111111111111111");
            popFragment(currentFragment);
            if (stickerView != null)
                stickerView.setShowHandles(false);
        } else if (currentFragment instanceof TextStickerFragment) {
            popFragment(currentFragment);
            if (stickerView != null)
                stickerView.setShowHandles(false);
        } else if (currentFragment instanceof TextEditorFragment) {
            popFragment(currentFragment);
        } else if (currentFragment instanceof LoadingFragment) {
           // The exit dialog calls finishActivity only if the user confirms.
           new ExitDialog(requireContext(), this::finishActivity).show();

        }
    }

    /**
     * Finishes the host activity and then requests the exit ad for the editor.
     */
    private void finishActivity(){
        requireActivity().finish();
        AdHelper.showAd(AppFolders.AD_EXIT_EDITOR);
    }

    @Override
    public void onShadowColorChanged(int color) {
        if (this.stickerView == null) {
            return;
        }

        if (stickerView.getCurrentSticker() instanceof TextSticker) {
            TextSticker stickerText = (TextSticker) this.stickerView.getCurrentSticker();
            if (stickerText == null) {
                return;
            }
            stickerText.setShadowColor(color);
            this.stickerView.invalidate();
        }
    }

    @Override
    public void onSpacingChanged(int progress) {
        if (this.stickerView == null) {
            return;
        }

        if (stickerView.getCurrentSticker() instanceof TextSticker) {
            TextSticker stickerText = (TextSticker) this.stickerView.getCurrentSticker();
            if (stickerText == null) {
                return;
            }
            stickerText.setLetterSpacing(progress);
            this.stickerView.invalidate();
        }
    }

    @Override
    public void onFontChanged(Typeface typeface, String fontPath) {
        if (this.stickerView == null) {
            return;
        }

        if (stickerView.getCurrentSticker() instanceof TextSticker) {
            TextSticker stickerText = (TextSticker) this.stickerView.getCurrentSticker();
            if (stickerText == null || typeface == null) {
                return;
            }
            stickerText.setTypeface(typeface, fontPath);
            this.stickerView.invalidate();
        }
    }

    @Override
    public void onTextTextureChanged(String str) {
        if (this.stickerView == null) {
            return;
        }

        if (stickerView.getCurrentSticker() instanceof TextSticker) {
            TextSticker stickerText = (TextSticker) this.stickerView.getCurrentSticker();
            if (stickerText == null || str == null) {
                return;
            }
            // The texture is loaded from assets by path. A path that does not load leaves the
            // sticker unchanged.
            Bitmap loadAssetBitmap = BitmapUtils.loadAssetBitmap(activity, str);
            if (loadAssetBitmap == null) {
                return;
            }
            stickerText.setTexture(loadAssetBitmap, str);
            this.stickerView.invalidate();
        }
    }

    @Override
    public void onTextBackgroundChanged(int progress) {
        if (this.stickerView == null) {
            return;
        }

        if (stickerView.getCurrentSticker() instanceof TextSticker) {
            TextSticker stickerText = (TextSticker) this.stickerView.getCurrentSticker();
            if (stickerText == null) {
                return;
            }
            stickerText.setBackgroundAlpha(progress);
            this.stickerView.invalidate();
        }
    }

    @Override
    public void onBackgroundPictureChanged(String str) {
        if (this.stickerView == null) {
            return;
        }

        if (stickerView.getCurrentSticker() instanceof TextSticker) {
            TextSticker stickerText = (TextSticker) this.stickerView.getCurrentSticker();
            if (stickerText == null) {
                return;
            }
            // The background image is also loaded from assets, and a failed load changes nothing.
            Bitmap loadAssetBitmap = BitmapUtils.loadAssetBitmap(activity, str);
            if (loadAssetBitmap == null) {
                return;
            }
            stickerText.setBackgroundImage(loadAssetBitmap, str);
            this.stickerView.invalidate();
        }
    }

    @Override
    public void onTextColorChanged(int i) {
        if (this.stickerView == null) {
            return;
        }
        // No null check is needed because instanceof is false for a null selection.
        if (stickerView.getCurrentSticker() instanceof TextSticker) {
            ((TextSticker) this.stickerView.getCurrentSticker()).setTextColor(i);
            this.stickerView.invalidate();
        }
    }

    @Override
    public void onStrokeColorChanged(int i) {
        if (this.stickerView == null) {
            return;
        }
        if (stickerView.getCurrentSticker() instanceof TextSticker) {
            ((TextSticker) this.stickerView.getCurrentSticker()).setStrokeColor(i);
            this.stickerView.invalidate();
        }
    }

    @Override
    public void onTextAlphaChanged(int i) {
        if (this.stickerView == null) {
            return;
        }
        if (stickerView.getCurrentSticker() instanceof TextSticker) {
            ((TextSticker) this.stickerView.getCurrentSticker()).setAlpha(i);
            this.stickerView.invalidate();
        }
    }

    /**
     * Rotation, move and zoom handlers act only on a DrawableSticker. Text stickers and an empty
     * selection are left as they are.
     */
    @Override
    public void onRotateLeft() {
        if (this.stickerView == null) {
            return;
        }

        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker instanceof DrawableSticker) {
            // Each call turns the sticker 5 degrees counterclockwise. onRotateRight turns it 5
            // degrees the other way.
            currentSticker.rotate(-5F);
            this.stickerView.invalidate();
        }
    }

    @Override
    public void onRotateRight() {
        if (this.stickerView == null) {
            return;
        }
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker instanceof DrawableSticker) {
            currentSticker.rotate(5F);
            this.stickerView.invalidate();
        }
    }

    @Override
    public void onMoveUp() {
        if (this.stickerView == null) {
            return;
        }
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker instanceof DrawableSticker) {
            // The image view is passed to the move methods along with the step.
            currentSticker.moveUp(imageContainer);
            this.stickerView.invalidate();
        }
    }

    @Override
    public void onMoveDown() {
        if (this.stickerView == null) {
            return;
        }
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker instanceof DrawableSticker) {
            currentSticker.moveDown(imageContainer);
            this.stickerView.invalidate();
        }
    }

    @Override
    public void onMoveLeft() {
        if (this.stickerView == null) {
            return;
        }
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker instanceof DrawableSticker) {
            currentSticker.moveLeft(imageContainer);
            this.stickerView.invalidate();
        }
    }

    @Override
    public void onMoveRight() {
        if (this.stickerView == null) {
            return;
        }
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker instanceof DrawableSticker) {
            currentSticker.moveRight(imageContainer);
            this.stickerView.invalidate();
        }
    }

    @Override
    public void onZoomIn() {
        if (this.stickerView == null) {
            return;
        }
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker instanceof DrawableSticker) {
            currentSticker.zoomIn();
            this.stickerView.invalidate();
        }
    }

    @Override
    public void onZoomOut() {
        if (this.stickerView == null) {
            return;
        }
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker instanceof DrawableSticker) {
            currentSticker.zoomOut();
            this.stickerView.invalidate();
        }
    }

    /**
     * Despite its name, this sets the selected image sticker's alpha to the given value.
     */
    @Override
    public void onIndexChanged(int frontOrBack) {
        if (this.stickerView == null || stickerView.getCurrentSticker() == null) {
            return;
        }
        Sticker currentSticker = stickerView.getCurrentSticker();
        if (currentSticker instanceof DrawableSticker) {
            currentSticker.setAlpha(frontOrBack);
            this.stickerView.invalidate();
        }
    }

    /**
     * Commits the filtered currentBitmap as a new history entry. It is called from
     * clearFragmentStack and handleBack only when the filter changed.
     */
    @Override
    public void onFilterExited() {
        AppLog.log("xxx onExitFilter");
        if (currentBitmap != null)
            pushHistory(this.currentBitmap);
    }



    @Override
    public void onCancelEdit() {
    }

    /**
     * Counterpart of openTextEditor, which hid the toolbars.
     */
    @Override
    public void onTextInputClosed() {
        setToolbarVisible(true);
    }

    @Override
    public void onTextSizeChanged(int progress) {
        if (this.stickerView == null) {
            return;
        }

        if (this.stickerView.getCurrentSticker() instanceof TextSticker) {
            TextSticker stickerText = (TextSticker) stickerView.getCurrentSticker();
            if (stickerText == null) {
                return;
            }
            stickerText.setTextSize(progress);
            this.stickerView.invalidate();
        }
    }

    /**
     * Pushes the adjusted currentBitmap to history. The adjust tool's previews replaced
     * currentBitmap without recording it.
     */
    @Override
    public void onEditCommitted() {
        if (currentBitmap != null)
            pushHistory(this.currentBitmap);
    }


    /**
     * Rotation result: it is recorded and shown right away, and the view is resized because
     * rotating can swap width and height.
     */
    @Override
    public void onDone(Bitmap bitmap) {
        if (!isAdded() || bitmap == null)
            return;
        currentBitmap = bitmap;
        pushHistory(bitmap);
        showBitmap(currentBitmap);
        postUpdateImageSize();
    }


    /**
     * Bitmaps are released before the base class finishes destruction.
     */
    @Override
    public void onDestroy() {
        recycleBitmaps();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * While the adjust tool has changes, pressing the original button shows backupBitmap and
     * releasing it shows currentBitmap again. Any other view, tool state or action changes
     * nothing.
     */
    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (v.getId() == R.id.btn_original) {
            Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.my_fragment);
            if (currentFragment instanceof AdjustFragment) if (((AdjustFragment) currentFragment).hasChanges) {
                AppLog.log("xxx MotionEvent= aaa    " + ev.getAction());

                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        AppLog.log("xxx MotionEvent onaction down");

                        if (backupBitmap != null)
                            showBitmap(backupBitmap);
                        break;
                    case MotionEvent.ACTION_UP:
                        AppLog.log("xxx MotionEvent  onaction up");

                        if (currentBitmap != null)
                            showBitmap(currentBitmap);
                        break;


                }
            }
        }
        // Returning false leaves the event unconsumed, so the normal click handling still runs.
        return false;
    }

    /**
     * Closing the tool host closes the whole activity.
     */
    @Override
    public void onCloseRequested() {
        if (isAdded())
            requireActivity().finish();
    }

    @Override
    public void onAdjustVisibilityChanged(boolean visible) {
        setAdjustControlVisible(visible);
    }

    /**
     * The adjust tool sends its range and current value. The slider bounds are set before the
     * value.
     */
    @Override
    public void onAdjustRangeChanged(int min, int max, int current) {
        seekBar.setValueFrom(min);
        seekBar.setValueTo(max);
        seekBar.setValue(current);
    }

    /**
     * The value is sent to the adjust tool only when the finger lifts, not while dragging. The
     * cast truncates, so 42.7 becomes 42.
     */
    @Override
    public void onStopTrackingTouch(@NonNull Slider slider) {
        if (!isAdded())
            return;

        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.my_fragment);
        if (currentFragment != null && currentFragment instanceof AdjustFragment)
            ((AdjustFragment) currentFragment).setAdjustValue((int) slider.getValue());

    }

    @Override
    public void onStartTrackingTouch(@NonNull Slider slider) {

    }

    @Override
    public void onAccepted(boolean changed, long start, long end) {

    }

    @Override
    public void onCancelled(boolean changed, TextStyle style) {

    }

    /**
     * A null sticker means new text. It is created 100 px narrower than the image view, centred,
     * added, and its style panel opens with handles shown. An existing sticker only gets its text
     * updated and is laid out again. Null text or no StickerView does nothing.
     */
    @Override
    public void onTextConfirmed(String text, TextSticker sticker) {
        if (text == null)
            return;
        if (stickerView == null)
            return;
        if (sticker == null) {
            // Example: a 1080 px wide image view gives a text box width of 980.
            TextSticker createText = new TextSticker(activity, imageContainer.getWidth() - 100, text);
            createText.setText(text);
            createText.setTextSize(-1);
            createText.setAlignment(Layout.Alignment.ALIGN_CENTER);
            createText.relayout();
            stickerView.addSticker(createText);
            openTextStickerFragment(createText);
            stickerView.setShowHandles(true);
            this.stickerView.setIcons(Arrays.asList(deleteIcon, resizeIcon, flipIcon));

        } else {
            sticker.setText(text);
            sticker.relayout();
            stickerView.invalidate();

        }
    }

    /**
     * Mode -1 reopens text input prefilled with the sticker's text. Any other mode opens the style
     * editor for that mode in my_fragment.
     */
    @Override
    public void onTextStyleRequested(int mode, TextSticker sticker) {
        if (sticker == null)
            return;
        if (mode == -1) {

            setEditingEnabled(false);
            openTextEditor(sticker.getText(), sticker);
        } else {
            setEditingEnabled(false);
            addFragmentSafely(TextEditorFragment.newInstance(mode, sticker).setListener(this), R.id.my_fragment, Transition.NONE);
        }
    }

    /**
     * An open style editor is popped first so the text input is not shown above it.
     */
    @Override
    public void onEditTextRequested(TextSticker sticker) {
        if (sticker == null)
            return;
        Fragment currentFragment = getChildFragmentManager().findFragmentById(R.id.my_fragment);
        if (currentFragment != null && currentFragment.isAdded()) {
            if (currentFragment instanceof TextEditorFragment)
                popFragment(currentFragment);
        }

        setEditingEnabled(false);
        openTextEditor(sticker.getText(), sticker);
    }

    @Override
    public void onToolToggled(EditorCallback owner, boolean visible) {

    }

    /**
     * Copies the whole style onto the selected text sticker and redraws it. A non-text selection
     * or a null style is ignored.
     */
    @Override
    public void onStickerUpdated(TextStickerStyle tempSticker) {
        if (this.stickerView == null)
            return;

        if (stickerView.getCurrentSticker() instanceof TextSticker) {
            TextSticker stickerText = (TextSticker) this.stickerView.getCurrentSticker();
            if (stickerText == null || tempSticker == null) {
                return;
            }
            stickerText.applyStyle(tempSticker);
            this.stickerView.invalidate();
        }
    }

    private void setEditingEnabled(boolean value) {
    }

    @Override public void onToolAdded(EditorCallback tool) {
    }

    @Override public void onToolRemoved(EditorCallback tool) {
    }

    @Override public void onToolUpdated(EditorCallback tool) {
    }


    @Override
    public void onToolShown(EditorCallback tool) {

    }

    /**
     * Looks in the activity's fragment manager, not the child one. The activity back stack is
     * popped only when a sticker editor tool closes while a StickerEditFragment fills
     * container_edit_photo.
     */
    @Override public void onToolClosed(EditorCallback tool) {

        Fragment currentFragment = requireActivity().getSupportFragmentManager().findFragmentById(R.id.container_edit_photo);
        if (tool instanceof StickerEditorCallback && currentFragment instanceof StickerEditFragment) {
            requireActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Tool previews are shown without a history push. Commit callbacks such as onEditCommitted
     * record them later.
     */
    @Override
    public void onImageUpdated(Bitmap bitmap) {
        if (bitmap != null) {
            currentBitmap = bitmap;
            showBitmap(bitmap);
        }
    }

    @Override
    public void onImagePreviewed(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        currentBitmap = bitmap;
        showBitmap(bitmap);
    }

    @Override
    public void onImageChanged(Bitmap bitmap) {
        if (bitmap != null) {
            currentBitmap = bitmap;
            showBitmap(bitmap);
        }
    }



    /**
     * Pressed shows the bitmap saved before adjusting, released restores the current one. A null
     * bitmap leaves the view as it is.
     */
    @Override
    public void onOriginalPreview(boolean isPressed) {

        if (isPressed) {
            if (backupBitmap != null)
                showBitmap(backupBitmap);
        } else {
            if (currentBitmap != null)
                showBitmap(currentBitmap);
        }
    }

    /**
     * Like rotation, a crop changes the size, so it is recorded, shown and the view is resized.
     */
    @Override
    public void onImageCropped(Bitmap croppedBitmap) {
        if (croppedBitmap != null) {
            currentBitmap = croppedBitmap;
            pushHistory(this.currentBitmap);
            showBitmap(this.currentBitmap);
            postUpdateImageSize();
        }
    }



    /**
     * Decodes the photo off the main thread and installs it as the first image when the load
     * finishes.
     */
    private class LoadBitmapTask extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Holds the context weakly so the pending load does not keep it alive. If the reference is
         * cleared the load yields null and the activity finishes.
         */
        private WeakReference<Context> contextRef;

        public LoadBitmapTask(Context context) {
            contextRef = new WeakReference<>(context);
        }

        /**
         * Loads imagePath, passing the screen width and height to the loader. A null result is
         * handled in onPostExecute.
         */
        @Override
        protected Bitmap doInBackground(Void... voids) {
            Context context = contextRef.get();
            if (context != null) {
                return new BitmapLoader(context)
                        .load(imagePath, ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
            }
            return null;
        }

        /**
         * The progress bar is shown before loading starts and hidden in onPostExecute.
         */
        @Override protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Runs on the main thread and returns if the fragment was detached during loading. The
         * mutable ARGB_8888 copy becomes originalBitmap, currentBitmap and the first history
         * entry, which pushHistory keeps for good. A null load finishes the activity.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if(!isAdded()) return;
            if (bitmap != null) {
                originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                currentBitmap = originalBitmap;
                pushHistory(originalBitmap);
                // Only reached when copy returned null. The activity then closes instead of
                // showing an empty editor.
                if (originalBitmap == null) {
                    requireActivity().finish();
                    return;
                }
                showBitmap(originalBitmap);
                postUpdateImageSize();
                // The cache receives the decoded bitmap, not the copy that the editor uses.
                BitmapCache.put(bitmap, false);
            } else
                requireActivity().finish();
            // Hidden after both outcomes. A detached fragment returns earlier and leaves it as it
            // is.
            progressBar.setVisibility(View.GONE);

        }
    }
}
