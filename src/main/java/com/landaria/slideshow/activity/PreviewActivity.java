/*
 * Runs the slideshow editor screen. It plays a preview from frames that a background image service
 * renders, keeps music in step with a seek bar, and lets the user place timed image and text
 * stickers before export. A PlaybackRunnable posted on the main Handler calls updateFrame on each
 * tick; updateFrame shows the next ready frame, moves the seek bar and time labels, and shows or
 * hides stickers by their time range. Clips, music, stickers and settings live in shared
 * singletons and in MyApplication, whose isCancelled flag and frame state are reset around each
 * render. Clip edits and a finished export set pendingRender, so the next play press rebuilds
 * frames and playback restarts once the theme broadcast arrives. Drafts are saved through
 * DraftManager, and export writes overlay PNGs before handing off to ProgressActivity.
 */
package com.landaria.slideshow.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.landaria.slideshow.MyApplication;
import com.landaria.slideshow.custom.CustomViewPager;
import com.landaria.slideshow.fragment.BaseNavigationFragment;
import com.landaria.slideshow.fragment.ChooseResolutionFragment;
import com.landaria.slideshow.fragment.AddMusicFragment;
import com.landaria.slideshow.fragment.TimelinePreviewFragment;
import com.landaria.slideshow.fragment.SelectMusicFragment;
import com.landaria.slideshow.fragment.ImageSelectFragment;
import com.landaria.slideshow.model.RecentMusic;
import com.landaria.slideshow.model.Draft;
import com.landaria.slideshow.model.ClipItem;
import com.landaria.slideshow.model.SlideItem;
import com.landaria.slideshow.model.MusicItem;
import com.landaria.slideshow.service.CreateVideoService;
import com.landaria.slideshow.service.ImageCreatorService;
import com.landaria.slideshow.libeditimage.model.TextStyle;
import com.landaria.slideshow.util.MusicPlayer;
import com.landaria.slideshow.util.PreferenceUtils;
import com.landaria.slideshow.util.Logger;
import com.landaria.slideshow.util.AppFolders;
import com.landaria.slideshow.util.TimedSticker;
import com.landaria.slideshow.videomaker.videoeditor.R;
import com.xiaopo.flying.sticker.DrawableSticker;
import com.xiaopo.flying.sticker.FlipHorizontallyEvent;
import com.xiaopo.flying.sticker.ZoomIconEvent;
import com.xiaopo.flying.sticker.Sticker;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.bumptech.glide.signature.MediaStoreSignature;
import com.google.gson.reflect.TypeToken;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;

import app.core.AdBannerBuilder;
import core.ExitDialog;
import app.core.PickResult;
import app.core.ActionListener;
import app.core.PreviewPagerAdapter;
import app.core.StickerFragment;
import app.core.StickerAdapter;
import app.core.TextEditorFragment;
import app.core.TimeRangeDialogFragment;
import app.core.ImageStickerFragment;
import app.core.StickerItemFragment;
import app.core.TextItemFragment;
import app.core.TimeItemFragment;
import app.core.MediaUtils;
import app.core.ThemeItem;
import app.core.ThemeManager;
import app.core.DurationManager;
import app.core.EffectManager;
import app.core.MusicManager;
import core.BitmapUtils;
import app.core.MediaOpener;
import app.core.ProjectManager;
import app.core.StickerRepository;
import app.core.DraftManager;
import app.core.StickerManager;
import app.core.Analytics;

public class PreviewActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, SelectMusicFragment.OnMusicSelectedListener, AddMusicFragment.OnMusicActionListener, TimelinePreviewFragment.TimelineListener, ImageSelectFragment.SelectionListener, ActionListener, StickerItemFragment.StickerItemListener, StickerAdapter.OnStickerClickListener, ImageStickerFragment.ImageStickerListener, TextItemFragment.TextItemListener, TimeItemFragment.TimeItemListener {
    private static final int REQUEST_EXPORT = 1;
    private static final int REQUEST_PICK = 3;
    /**
     * -1 means no effect overlay. Any other value is a drawable id that effectView shows; on
     * export it is faded by the overlay alpha and written as a PNG at video size.
     */
    private int effectResId = -1;
    /**
     * -1 means no frame overlay. Any other value is the drawable that exportSlideshow stretches to
     * the video size and writes to the frame file.
     */
    private int frameResId = -1;
    private View playPauseView;
    private View progressView;
    private MusicPlayer videoPlayer;
    private ImageView effectView;
    private StickerView stickerView;
    private SeekBar playSeekBar;
    private CustomViewPager viewPager;
    private ImageView previewImageView;
    private TextView currentTimeText;
    private ImageView playPauseButton;
    private com.xiaopo.flying.sticker.StickerIcon deleteIcon, resizeIcon, editIcon, flipIcon;
    private RecentMusic currentMusic;
    private ImageView frameView;
    private TextView endTimeText;
    private ConstraintLayout controlLayout;
    /**
     * The single tick runnable of the preview. Its paused flag decides whether each run reposts
     * itself, so this one instance is both the timer and the play/pause state that the rest of the
     * class checks.
     */
    private PlaybackRunnable playback = new PlaybackRunnable();

    private AlertDialog inputDialog;
    private AlertDialog.Builder dialogBuilder;
    private MyApplication app;
    private View loaderView;
    /**
     * The tick loop posts on this handler, and the removeCallbacks calls remove from it, so
     * removing playback here drops a tick that is already queued.
     */
    private Handler handler = new Handler();
    /**
     * Set when the rendered frames no longer match the clips, after a list edit, an insert or a
     * finished export. While it is set, the play button starts a re-render instead of toggling
     * playback. applyThemeChange clears it.
     */
    private boolean pendingRender;
    /**
     * Records that the theme broadcast arrived. If it arrives before the play press,
     * applyThemeChange does nothing, and onClick later sees this flag and finishes the restart
     * itself.
     */
    private boolean themeChanged;
    /**
     * Current frame index on the seek bar scale. The bar's max is (clips - 1) * 50, so each unit
     * is secondsPerPhoto / 50 seconds. At 3 s per photo one unit is 60 ms.
     */
    private int progress = 0;
    private List<ClipItem> pendingClips = new ArrayList<>();
    /**
     * True from touch start to touch end on the seek bar. During that time updateFrame advances
     * only this field and leaves the bar alone, and onProgressChanged clamps the thumb to the
     * ready frames.
     */
    private boolean isSeeking = false;
    private int pickSource = 1;
    private int mode = 0;
    private final int requestCodeFirst = 101;
    private final int requestCodeSecond = 103;
    /**
     * 0 for a project that has not been stored yet. saveDraft replaces it with the id returned by
     * DraftManager.insert, so later saves update the same row instead of inserting again.
     */
    private int draftId = 0;
    private boolean leavingPage;
    /**
     * Set in initViews when fewer than three clips remain. saveDraft then skips its error toast,
     * because the screen is already closing through a dialog.
     */
    private boolean missingPhotos;
    /**
     * Seconds each photo stays on screen in the preview. It scales the tick delay, both time
     * labels and every conversion between seek bar units and milliseconds.
     */
    public float secondsPerPhoto = 3.0f;
    /**
     * Reacts to the four actions that registerActionReceiver sets up. A null intent or null action
     * is ignored.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction()) {
                    // Ignored once deleteDraftAndExit has set draftDeleted, since that path has
                    // already ended the screen. Otherwise it stops the preview, raises the cancel
                    // flag, cancels the export notification and finishes with RESULT_OK.
                    case "ISlideshowMakeraction_not_enough_space_storage": {
                        if (isDraftKept()) {
                            playback.stop();
                            Toast.makeText(PreviewActivity.this, getString(R.string.storage_space_not_enough), Toast.LENGTH_SHORT).show();
                            MyApplication.isCancelled = true;
                            com.landaria.slideshow.util.MediaUtils.loadLastFolder(PreviewActivity.this);
                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(CreateVideoService.NOTIFICATION_ID);
                            PreviewActivity.this.setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                    break;
                    // Both render-failure actions end the screen with a toast, again only while
                    // the draft has not been deleted.
                    case "ISlideshowMakeraction_create_image_failed_v2": {
                        Logger.log("xxx stop service 2");
                        if (isDraftKept()) {
                            Toast.makeText(PreviewActivity.this, getString(R.string.create_video_faild), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                    break;
                    case "ISlideshowMakerfail_stop_service": {
                        Logger.log("xxx stop service 1");
                        if (isDraftKept()) {
                            Toast.makeText(PreviewActivity.this, R.string.create_video_faild, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                    break;
                    // Marks the theme as ready and tries to resume. applyThemeChange acts only if
                    // a play press has already set pendingPlay; otherwise themeChanged waits for
                    // onClick.
                    case "ISlideshowMakeraction_change_theme": {
                        themeChanged = true;
                        applyThemeChange();

                    }
                    break;
                }
            }
        }
    };

    /**
     * Restarts the preview after a re-render, but only when a play press (pendingPlay) and a
     * pending render are both set. Both flags are cleared, so a second broadcast does nothing. It
     * clears the stored cancelled preference, restarts ImageCreatorService for the current theme,
     * resets the bar range and labels, and then calls restartSlideshow.
     */
    private void applyThemeChange() {
        if (pendingPlay) {
            pendingPlay = false;
            if (pendingRender) {
                pendingRender = false;
                PreferenceUtils.setCancelled(getApplicationContext(), false);
                Intent intent = new Intent(this, ImageCreatorService.class);
                intent.putExtra("selected_theme", ThemeManager.getInstance(this).getCurrentTheme(this).toString());
                startService(intent);
                playSeekBar.setProgress(progress);
                // Example: 5 clips at 3.0 s per photo give (5 - 1) * 3 = 12 s, shown as 00:12, and
                // the next line sets a bar max of 200.
                int totalSeconds = (int) ((ProjectManager.getInstance().getClips().size() - 1) * secondsPerPhoto);
                playSeekBar.setMax((ProjectManager.getInstance().getClips().size() - 1) * 50);
                endTimeText.setText(String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60));
                currentTimeText.setText("00:00");
                restartSlideshow();
            }
        }
    }

    /**
     * Pauses the tick loop and the music, and hides the loader if it shows. It runs before any
     * panel, dialog or editor takes over the screen, so nothing keeps playing underneath.
     */
    private void pauseAndHideLoader() {
        playback.pause();
        if (loaderView.getVisibility() == View.VISIBLE) {
            loaderView.setVisibility(View.GONE);
        }
    }

    private void setStickerHandling(boolean enable) {
        if (stickerView != null) {
            stickerView.setShowHandles(enable);
            stickerView.invalidate();
        }
    }

    /**
     * The preview is paused whatever the flag is. Only the progress strip's visibility follows the
     * argument.
     */
    private void setControlsVisible(boolean visible) {
        pauseAndHideLoader();
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * INVISIBLE rather than GONE keeps the toolbar's space, so the preview does not shift while an
     * editor is open.
     */
    private void setToolbarVisible(boolean visible) {
        findViewById(R.id.toolbar).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.tv_save).setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The edit icon is included only when the caller asks for it. In both cases the view is
     * unlocked and set to constrained.
     */
    private void setStickerIcons(boolean withEditIcon) {
        if (withEditIcon)
            stickerView.setIcons(Arrays.asList(deleteIcon, resizeIcon, flipIcon, editIcon));
        else
            stickerView.setIcons(Arrays.asList(deleteIcon, resizeIcon, flipIcon));
        stickerView.setLocked(false);
        stickerView.setConstrained(true);
    }

    private void setStickerMultiSelect(boolean enable) {
        if (stickerView != null) {
            stickerView.setCanMultiSelect(enable);
        }
    }

    /**
     * Back goes first to an open editor, then to any back-stack entry. Only with nothing open
     * does it pause and ask before deleting the draft and leaving.
     */
    private void handleBackPress() {
        // R.id.view is the container for the time-range, text and sticker panels. Each editor gets
        // its own onBackRequested before its entry is popped.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.view);
        if (currentFragment instanceof TextEditorFragment) {
            ((TextEditorFragment) currentFragment).onBackRequested();
            getSupportFragmentManager().popBackStack();
        } else if (currentFragment instanceof TimeRangeDialogFragment) {
            ((TimeRangeDialogFragment) currentFragment).onBackRequested();
            getSupportFragmentManager().popBackStack();
        } else if (getSupportFragmentManager().getBackStackEntryCount() >= 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            // The preview is paused so it does not keep playing behind the dialog. Confirming the
            // dialog runs deleteDraftAndExit.
            playback.pause();
            new ExitDialog(this, this::deleteDraftAndExit).show();
        }
    }

    private void onNavigateBack(View v) {
        onBackPressed();
    }

    /**
     * Logs every clip path, but only when MyApplication.debugLog is set.
     */
    private void logClipPaths() {
        if (MyApplication.debugLog)
            for (int i = 0; i < ProjectManager.getInstance().getClips().size(); i++)
                Logger.log("xxx list changed i= " + i + "     path=" + ProjectManager.getInstance().getClips().get(i).path);
    }

    /**
     * With no clips, nothing is exported. Otherwise this stops the preview, writes the frame and
     * effect overlays as PNGs at video size, saves the draft and opens ProgressActivity. Request
     * 410 comes back in onActivityResult.
     */
    private void exportSlideshow() {
        if (ProjectManager.getInstance().getClips().size() == 0) return;
        // The cancel flag is raised and the preview stopped first, so the frame list and overlay
        // files change while nothing is playing.
        MyApplication.isCancelled = true;
        progress = 0;
        playSeekBar.setProgress(0);
        playback.stop();
        // Empties the preview's frame paths. When ProgressActivity returns RESULT_OK,
        // onActivityResult sets pendingRender so those frames are rendered again.
        app.getImagePaths().clear();
        com.landaria.slideshow.util.MediaUtils.loadLastFolder(this);

        // The old overlay file is deleted before decoding, so a failed decode or write leaves no
        // file from an earlier export.
        if (frameResId != -1) {
            com.landaria.slideshow.util.MediaUtils.getFrameFile(this).delete();
            try {
                Bitmap b = BitmapFactory.decodeResource(getResources(), frameResId);
                int width = b.getWidth();
                int height = b.getHeight();
                // Stretched to the exact video size without keeping the aspect ratio, as the
                // encoder lays it over the frames at 0:0.
                float scaleWidth = ((float) MyApplication.videoWidth / width);
                float scaleHeight = ((float) MyApplication.videoHeight / height);
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                // Example: a 540 x 960 frame for a 1080 x 1920 video scales by 2.0 on both axes. A
                // 1000 x 1000 frame scales by 1.08 and 1.92, so it is stretched.
                Bitmap resizedBitmap = Bitmap.createBitmap(b, 0, 0, width, height, matrix, false);
                try (FileOutputStream out = new FileOutputStream(com.landaria.slideshow.util.MediaUtils.getFrameFile(this))) {
                    resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                }
                resizedBitmap.recycle();
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (effectResId != -1) {
            com.landaria.slideshow.util.MediaUtils.getEffectFile(this).delete();
            try {

                Bitmap b = BitmapFactory.decodeResource(getResources(), effectResId);
                // Alpha is applied before scaling. The effect keeps its colors, but each pixel's
                // alpha is multiplied by the overlay alpha that EffectManager holds.
                b = applyColorOverlay(b, EffectManager.getInstance(this).getOverlayAlpha(this));
                int width = b.getWidth();
                int height = b.getHeight();
                float scaleWidth = ((float) MyApplication.videoWidth / width);
                float scaleHeight = ((float) MyApplication.videoHeight / height);
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                Bitmap resizedBitmap = Bitmap.createBitmap(b, 0, 0, width, height, matrix, false);
                try (FileOutputStream out = new FileOutputStream(com.landaria.slideshow.util.MediaUtils.getEffectFile(this))) {
                    resizedBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                }
                b.recycle();
                resizedBitmap.recycle();
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
        // saveDraft runs before the intent is built, so a first-time project passes its newly
        // inserted id rather than 0. The first clip path goes along as the preview image.
        handler.removeCallbacks(playback);
        saveDraft();
        leavingPage = true;
        startActivityForResult(new Intent(this, ProgressActivity.class).putExtra("key_preview_image_path", ProjectManager.getInstance().getClips().get(0).path).putExtra("key_draft_id", draftId), 410);
    }

    /**
     * Multiplies every pixel's alpha by alpha / 255, using DST_IN with a color whose alpha byte is
     * the given value. Only the low 8 bits count, so 128 roughly halves the opacity and 256 acts
     * as 0. An immutable source is first copied to a mutable ARGB_8888 bitmap, so the returned
     * object may differ from the argument.
     */
    private Bitmap applyColorOverlay(Bitmap source, int alpha) {
        if (!source.isMutable()) {
            source = source.copy(Bitmap.Config.ARGB_8888, true);
        }
        Canvas canvas = new Canvas(source);
        canvas.drawColor((alpha & 0xFF) << 24, PorterDuff.Mode.DST_IN);
        return source;
    }

    /**
     * With no clips nothing is written. Otherwise every clip path is stored as a JSON string
     * array, together with theme, duration, frame, transition, overlay alpha and the first music
     * track's path, name and length. With no music the track fields are empty and 0.
     */
    private void saveDraft() {
        if (ProjectManager.getInstance().getClips().isEmpty()) {
            if (!missingPhotos) {
                Toast.makeText(this, R.string.msg_save_draft_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            List<String> paths = new ArrayList<>();
            for (ClipItem clipItem : ProjectManager.getInstance().getClips()) {
                paths.add(clipItem.path);
            }
            String firstImagePath = ProjectManager.getInstance().getClips().get(0).path;
            Gson gson = new Gson();
            boolean hasMusic = MusicManager.getInstance().getMusicList().size() > 0;
            Logger.log("update draft music: " + hasMusic);
            String pathsJson = gson.toJson(paths);
            // Only the first music track is kept.
            Draft draft = new Draft(ThemeManager.getInstance(this).getThemeIndex(this),
                    DurationManager.getInstance().getSecondsPerPhoto(this),
                    hasMusic ? MusicManager.getInstance().getMusicList().get(0).path : "",
                    EffectManager.getInstance(this).getFrameIndex(this), System.currentTimeMillis(),
                    EffectManager.getInstance(this).getTransitionId(this), firstImagePath, pathsJson,
                    hasMusic ? MusicManager.getInstance().getMusicList().get(0).name : "",
                    EffectManager.getInstance(this).getOverlayAlpha(this),
                    hasMusic ? MusicManager.getInstance().getMusicList().get(0).duration : 0L);
            draft.id = draftId;
            // A positive id means the row exists and is updated. Otherwise the insert's id is
            // kept, so the next save updates that row.
            if (draft.id > 0) {
                Logger.log("update draft 000");
                DraftManager.getInstance(this).update(draft);
            } else {
                draftId = (int) DraftManager.getInstance(this).insert(draft);
                Logger.log("update draft 111");
            }
        }
    }

    private void startImageCreatorService() {
        app = MyApplication.getInstance();
        // Resets shared frame state and clears isCancelled before starting the service, as
        // restartSlideshow does.
        app.reset();
        MyApplication.isCancelled = false;
        Intent intent = new Intent(getApplicationContext(), ImageCreatorService.class);
        // The current theme is sent to the service as the selected_theme string extra. All three
        // places in this class that start ImageCreatorService pass it this way.
        intent.putExtra("selected_theme", ThemeManager.getInstance(this).getCurrentTheme(this).toString());
        startService(intent);
    }

    /**
     * The arrow calls onBackPressed, so the toolbar arrow and the system back key share
     * handleBackPress.
     */
    private void bindToolbarButtons() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onNavigateBack);
        TextView next = findViewById(R.id.tv_save);
        next.setOnClickListener(this::onSaveClick);
    }

    private void onSaveClick(View v) {
        // Export opens only when the loader is hidden. A running preview is paused first.
        if (loaderView.getVisibility() == View.GONE) {
            if (!playback.isPaused())
                playback.pause();
            showExportFragment();
        } else
            Toast.makeText(this, getString(R.string.apply_theme), Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears every shared manager, resets timing and the app's frame state, cancels the export
     * notification, and returns RESULT_OK with is_delete_draft set to true. draftDeleted makes the
     * broadcast receiver ignore anything that arrives afterwards.
     */
    private void deleteDraftAndExit() {
        Analytics.logEvent(AppFolders.SCREEN_PREVIEW);
        leavingPage = true;
        draftDeleted = true;
        MyApplication.isCancelled = true;
        ProjectManager.getInstance().clear();
        StickerManager.getInstance().clear();
        MusicManager.getInstance().clear();
        playback.stop();
        app.reset();
        DurationManager.getInstance().reset(this);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(CreateVideoService.NOTIFICATION_ID);
        Intent intent = new Intent();
        intent.putExtra("is_delete_draft", true);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void onMissingVideoExit(DialogInterface dialog, int which) {
        finish();
    }

    private void onMissingImagesExit(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * The resolution panel opens in R.id.main_layout with a zoom transition, and exportSlideshow
     * runs when the user confirms in it.
     */
    private void showExportFragment() {
        showFragment(ChooseResolutionFragment.newInstance().setListener(this::exportSlideshow), R.id.main_layout, BaseNavigationFragment.TRANSITION_ZOOM);
    }

    /**
     * Moves the music to the time of the current frame, wrapped to the track length. Example:
     * progress 75 at 3 s per photo is 75 / 50 * 3 * 1000 = 4500 ms; with a 4000 ms track the seek
     * goes to 500 ms. Progress 0 leaves the player alone, and any player error is printed.
     */
    private void syncPlayerPosition() {
        try {
            if (progress > 0)
                videoPlayer.seekTo((int) (progress / 50f * secondsPerPhoto * 1000) % videoPlayer.getDuration());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the four handle icons with corner constants 0 to 3. It also connects the view's touch
     * and delete callbacks to the timed sticker list and to the two item lists.
     */
    private void setupStickerIcons() {
        deleteIcon = new com.xiaopo.flying.sticker.StickerIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.icon_delete), 0);
        deleteIcon.setIconEvent(new com.xiaopo.flying.sticker.DeleteIconEvent());

        resizeIcon = new com.xiaopo.flying.sticker.StickerIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.icon_resize), 3);
        resizeIcon.setIconEvent(new ZoomIconEvent());

        flipIcon = new com.xiaopo.flying.sticker.StickerIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.icon_flip), 1);
        flipIcon.setIconEvent(new FlipHorizontallyEvent());
        editIcon = new com.xiaopo.flying.sticker.StickerIcon(androidx.core.content.ContextCompat.getDrawable(this, R.drawable.icon_edit), 2);
        editIcon.setIconEvent(new com.xiaopo.flying.sticker.CallbackIconEvent().setCallback(view -> view.getSelectedSticker()));
        // The size is read in a posted task because a view reports 0 width and height before its
        // first layout. It is stored under key_preview_width and key_preview_height.
        stickerView.post(() -> {
            saveStickerViewSize();
        });
        stickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerTouchedDown(@NonNull Sticker sticker) {
                if (stickerView != null) {
                    int position = stickerView.getCurrentStickerPosition();
                    // Only stickers with a timed entry open an editor. A sticker added to the view
                    // but not yet applied sits at index StickerManager size or higher, so it is
                    // ignored here.
                    if (position != -1 && position <= StickerManager.getInstance().getSize() - 1) {
                        pauseAndHideLoader();
                        setStickerHandling(true);
                        setControlsVisible(false);
                        setToolbarVisible(false);
                        editSelectedSticker(sticker, position);
                    }
                }
            }

            @Override
            public void onStickerDeleted(@NonNull Sticker sticker, int position, boolean cancelled) {
                Logger.log("oooo", "onStickerDeleted");
                // Acts only when the view reports a real position and the cancelled flag is true.
                // The timed entry at that position is removed, and then the first image or text
                // item with a matching sourceId is dropped.
                if (position == -1 || !cancelled) {
                    return;
                }
                StickerManager.getInstance().removeAt(position);
                int found = -1;
                int index;
                if (sticker instanceof DrawableSticker) {
                    for (index = 0; index < stickerItems.size(); index++) {
                        if (stickerItems.get(index).sourceId == position) {
                            found = index;
                            stickerItems.remove(index);
                            break;
                        }
                    }
                } else if (sticker instanceof TextSticker) {
                    Logger.log("oooo text");
                    int idx = 0;
                    while (idx < textItems.size()) {
                        if (textItems.get(idx).sourceId == position) {
                            found = idx;
                            textItems.remove(idx);
                            Logger.log("oooo text 1111111");
                            break;
                        }
                        idx++;
                    }
                }
                // A sourceId mirrors the sticker's index in the view, so every item after the
                // deleted one shifts down by one. Example: with items 0, 1 and 2, deleting 1 turns
                // sourceId 2 into 1. The shift runs only when an item was actually removed.
                if (found != -1) {
                    for (index = 0; index < stickerItems.size(); index++) {
                        if (stickerItems.get(index).sourceId > position)
                            stickerItems.get(index).sourceId = stickerItems.get(index).sourceId - 1;
                    }
                    for (index = 0; index < textItems.size(); index++) {
                        if (textItems.get(index).sourceId > position)
                            textItems.get(index).sourceId = textItems.get(index).sourceId - 1;
                    }
                }
                if (found != -1) {
                    Logger.log("oooo text 222222222");
                    refreshStickerFragment();
                    refreshTextFragment();
                }

                // If a time-range editor is showing, it is closed and the controls come back.
                Fragment currentDialog = getSupportFragmentManager().findFragmentById(R.id.view);
                if (currentDialog instanceof TimeRangeDialogFragment && currentDialog.isAdded()) {
                    setControlsVisible(true);
                    getSupportFragmentManager().popBackStack();
                }
            }

            @Override
            public void onStickerAdded(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerClicked(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerZoomFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(@NonNull Sticker sticker) {

            }

            @Override
            public void onStickerReordered(@NonNull Sticker sticker, int position) {

            }
        });
    }

    private void saveStickerViewSize() {
        PreferenceUtils.putInt(this, "key_preview_width", stickerView.getWidth());
        PreferenceUtils.putInt(this, "key_preview_height", stickerView.getHeight());
    }

    /**
     * Shows each timed sticker only inside [startTime, endTime) and hides it elsewhere. It changes
     * alpha instead of removing stickers, so positions in the view stay stable. A sticker coming
     * back gets its saved text and background alpha; a hidden one gets 0 for both.
     */
    private void updateStickerVisibility(float currentSeconds) {
        Logger.log("nnnnnnnnnnn drawSticker");
        if (StickerManager.getInstance().getSize() == 0) return;
        long currentTimeMs = (long) (currentSeconds * 1000);

        List<TimedSticker> stickers = StickerManager.getInstance().getAll();
        List<TimedSticker> toRemove = new ArrayList<>();
        boolean changed = false;

        int savedWidth = PreferenceUtils.getInt(this, "key_preview_width");
        int currentWidth = MyApplication.screenWidth;

        // Timed entry i is paired with view sticker i. This depends on both lists keeping the same
        // order, which onStickerDeleted keeps by removing the entry at the deleted position.
        for (int i = 0; i < stickers.size(); i++) {
            TimedSticker ts = stickers.get(i);
            Sticker sv = stickerView.getSticker(i);

            if (sv == null) {
                toRemove.add(ts);
            } else {
                // Example: a sticker from 2000 to 7000 ms is shown at 6.98 s and hidden at exactly
                // 7.0 s.
                if (ts.startTime <= currentTimeMs && ts.endTime > currentTimeMs) {
                    // Should be visible
                    if (sv.getAlpha() == 255) {
                        continue; // already visible, nothing to do
                    }
                    sv.setAlpha(sv.getSavedAlpha());
                    sv.setBackgroundAlpha(sv.getSavedBackgroundAlpha());
                    changed = true;
                } else {
                    // Should be hidden
                    if (sv.getAlpha() == 0) {
                        continue; // already hidden, nothing to do
                    }
                    sv.setAlpha(0);
                    sv.setBackgroundAlpha(0);
                    changed = true;
                }
            }
        }
        // Entries without a sticker in the view are collected during the loop and removed
        // afterwards, so the indices used in the loop stay valid.
        if (toRemove.size() > 0)
            StickerManager.getInstance().removeAll(toRemove);
        // The view is redrawn only when some alpha changed, so ticks where no sticker crosses a
        // boundary cause no redraw.
        if (changed && stickerView != null)
            stickerView.invalidate();
    }

    private void setupViewPager() {
        PreviewPagerAdapter adapter = new PreviewPagerAdapter(getSupportFragmentManager(), this);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);
        // An offscreen limit of 6 keeps all seven tab pages alive at once, so no page is destroyed
        // when the user switches tabs.
        viewPager.setOffscreenPageLimit(6);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        setupTabs(0, tabLayout);
        // Switches a tab's icon between tabIcons and tabIconsSelected by position and colors its
        // label accent or white. It relies on the custom views that setupTabs installs; a tab
        // without one is skipped.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    ImageView icon = view.findViewById(R.id.iv_icon);
                    icon.setImageResource(tabIconsSelected[tab.getPosition()]);
                    TextView tvTab = view.findViewById(R.id.tv_tab);
                    tvTab.setTextColor(getResources().getColor(R.color.colorAccent));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view = tab.getCustomView();
                if (view != null) {
                    ImageView icon = view.findViewById(R.id.iv_icon);
                    icon.setImageResource(tabIcons[tab.getPosition()]);
                    TextView tvTab = view.findViewById(R.id.tv_tab);
                    tvTab.setTextColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * One receiver is registered under four separate filters, one action each, and onReceive
     * switches on the action string.
     */
    private void registerActionReceiver() {
        registerReceiver(actionReceiver, new IntentFilter("ISlideshowMakerfail_stop_service"));
        registerReceiver(actionReceiver, new IntentFilter("ISlideshowMakeraction_not_enough_space_storage"));
        registerReceiver(actionReceiver, new IntentFilter("ISlideshowMakeraction_create_image_failed_v2"));
        registerReceiver(actionReceiver, new IntentFilter("ISlideshowMakeraction_change_theme"));
    }

    /**
     * Seconds are truncated before converting to milliseconds. Example: 4 clips at 2.5 s give
     * (int)(3 * 2.5) = 7, so 7000 ms rather than 7500.
     */
    private int getTotalDurationMs() {
        return (int) ((ProjectManager.getInstance().getClips().size() - 1) * secondsPerPhoto) * 1000;
    }

    /**
     * Opens the time-range editor over the preview and hides the toolbar and controls until one of
     * the three callbacks brings them back. Multi-select is turned on only when editExisting is
     * true.
     */
    private void showStickerTimeFragment(long startTime, long endTime, boolean editExisting) {
        setStickerMultiSelect(editExisting);
        setControlsVisible(false);
        setToolbarVisible(false);
        Fragment fragment = TimeRangeDialogFragment.newInstance(getTotalDurationMs(), startTime, endTime, editExisting, new TimeRangeDialogFragment.TimeRangeListener() {
            @Override
            public void onRangeChanged(long startMs, long endMs, boolean repeat) {
                // When the flag is set, each live range change is written straight into the
                // selected timed entry, and only for image stickers (type 0).
                if (repeat) {
                    int position = stickerView.getSelectedStickerPosition();
                    TimedSticker ts = StickerManager.getInstance().getTimed(position);
                    if (ts != null) {
                        if (ts.type == 0) {
                            ts.startTime = startMs;
                            ts.endTime = endMs;
                        }
                    }
                }

            }

            @Override
            public void onRangeCancelled(boolean isRepeat) {
                // When the flag is set, the selected sticker is removed from the view; otherwise
                // only its handles are hidden. In both cases the editing state is undone.
                if (stickerView != null) {
                    if (isRepeat) {
                        stickerView.removeCurrentSticker();
                    } else {
                        stickerView.setShowHandles(false);
                    }
                }
                setToolbarVisible(true);
                setControlsVisible(true);
                setStickerHandling(false);
                setStickerMultiSelect(true);
            }


            @Override
            public void onRangeApplied(long startMs, long endMs, boolean isNew) {
                // The sticker gets alpha 0, so it stays hidden until updateStickerVisibility
                // reaches its start time. Type 1 means text and type 0 means image.
                if (stickerView != null) {
                    Sticker currentSticker = stickerView.getSelectedSticker();
                    if (currentSticker != null) {
                        currentSticker.setAlpha(0);
                        int type = currentSticker instanceof TextSticker ? 1 : 0;
                        // When isNew is true, the timed entry at the selected position gets the
                        // new range, and the image item with that sourceId gets the path and
                        // range. Otherwise a new image item and a new timed entry are appended.
                        if (isNew) {
                            int position = stickerView.getSelectedStickerPosition();
                            TimedSticker ts = StickerManager.getInstance().getTimed(position);
                            if (ts != null) {
                                ts.sticker = currentSticker;
                                ts.startTime = startMs;
                                ts.endTime = endMs;
                                if (type == 0) {
                                    for (int i = 0; i < stickerItems.size(); i++) {
                                        if (stickerItems.get(i).sourceId == position) {
                                            stickerItems.get(i).path = ((DrawableSticker) currentSticker).getPath();
                                            stickerItems.get(i).startTime = startMs;
                                            stickerItems.get(i).endTime = endMs;
                                            refreshStickerFragment();
                                        }
                                    }
                                }
                            }
                        } else {
                            if (type == 0) {
                                // The item's sourceId is StickerManager's size before the add on
                                // the next line, which is exactly the index the new timed entry
                                // takes, so the two stay in step.
                                stickerItems.add(new SlideItem(StickerManager.getInstance().getSize(), ((DrawableSticker) currentSticker).getPath(), startMs, endMs));
                                refreshStickerFragment();
                            }
                            StickerManager.getInstance().add(new TimedSticker(currentSticker, startMs, endMs, type));
                        }
                    }
                    setToolbarVisible(true);
                    setControlsVisible(true);
                    setStickerHandling(false);
                    setStickerMultiSelect(true);
                    // The preview seeks to the sticker's start, so the sticker appears as soon as
                    // playback reaches that frame.
                    jumpToTime(startMs);
                }
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.view, fragment).addToBackStack(null).commit();
    }

    /**
     * Opens the text editor for a text sticker. Its style callbacks all follow one pattern: stop
     * if there is no current TextSticker, apply the change to it, then redraw. isModifyLayer
     * decides in onAccepted whether an existing layer is updated or a new one is appended.
     */
    private void showTextEditFragment(TextSticker selectedText, boolean isModifyLayer, long startTime, long endTime) {
        Fragment fragment = TextEditorFragment.newInstanceWithRange(0, selectedText, getTotalDurationMs(), startTime, endTime, true, isModifyLayer).setListener(new TextEditorFragment.TextEditorListener() {

            @Override
            public void onTextSizeChanged(int size) {
                if (stickerView == null) {
                    return;
                }
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    final TextSticker stickerTextView = (TextSticker) stickerView.getCurrentSticker();
                    if (stickerTextView == null) {
                        return;
                    }
                    stickerTextView.setTextSize(size);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onTextColorChanged(int color) {
                if (stickerView == null) {
                    return;
                }
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    final TextSticker stickerTextView = (TextSticker) stickerView.getCurrentSticker();
                    if (stickerTextView == null) {
                        return;
                    }
                    stickerTextView.setTextColor(color);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onBackgroundPictureChanged(String filePath) {
                if (stickerView == null) {
                    return;
                }
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    final TextSticker stickerTextView = (TextSticker) stickerView.getCurrentSticker();
                    if (stickerTextView == null) {
                        return;
                    }
                    final Bitmap bitmap = BitmapUtils.loadAssetBitmap(PreviewActivity.this, filePath);
                    if (bitmap == null) {
                        return;
                    }
                    stickerTextView.setBackgroundImage(bitmap, filePath);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onFontChanged(Typeface typeface, String fontPath) {
                if (stickerView == null) {
                    return;
                }
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    final TextSticker stickerTextView = (TextSticker) stickerView.getCurrentSticker();
                    if (stickerTextView == null) {
                        return;
                    }
                    if (typeface == null) {
                        return;
                    }
                    stickerTextView.setTypeface(typeface, fontPath);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onShadowColorChanged(int color) {
                if (stickerView == null) {
                    return;
                }
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    final TextSticker stickerTextView = (TextSticker) stickerView.getCurrentSticker();
                    if (stickerTextView == null) {
                        return;
                    }
                    stickerTextView.setShadowColor(color);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onAlignmentChanged(Layout.Alignment alignment) {
                if (stickerView == null) {
                    return;
                }
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    final TextSticker stickerTextView = (TextSticker) stickerView.getCurrentSticker();
                    if (stickerTextView == null) {
                        return;
                    }
                    if (alignment == null) {
                        return;
                    }
                    stickerTextView.setAlignment(alignment);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onTextAlphaChanged(int alpha) {
                Logger.log("vvvvvvvv save opacity= " + alpha);
                if (stickerView == null) {
                    return;
                }
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    final TextSticker stickerTextView = (TextSticker) stickerView.getCurrentSticker();
                    if (stickerTextView == null) {
                        return;
                    }
                    // Alpha is set both now and as the saved value, because
                    // updateStickerVisibility puts the saved alpha back each time the sticker
                    // re-enters its time range.
                    stickerTextView.setAlpha(alpha);
                    stickerTextView.setSavedAlpha(alpha);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onTextBackgroundChanged(int opacity) {
                if (stickerView == null) {
                    return;
                }
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    final TextSticker stickerTextView = (TextSticker) stickerView.getCurrentSticker();
                    if (stickerTextView == null) {
                        return;
                    }
                    // The background alpha is saved for the same reason as the text alpha.
                    stickerTextView.setBackgroundAlpha(opacity);
                    stickerTextView.setSavedBackgroundAlpha(opacity);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onTextTextureChanged(String assetPath) {
                if (stickerView == null) {
                    return;
                }
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    final TextSticker stickerTextView = (TextSticker) stickerView.getCurrentSticker();
                    if (stickerTextView == null) {
                        return;
                    }
                    if (assetPath == null) {
                        return;
                    }
                    final Bitmap bitmap = BitmapUtils.loadAssetBitmap(PreviewActivity.this, assetPath);
                    if (bitmap == null) {
                        return;
                    }
                    stickerTextView.setTexture(bitmap, assetPath);
                    stickerView.invalidate();
                }
            }

            // With reshow and a style snapshot, every property of the current text sticker,
            // including its time range, is put back from the snapshot. Without reshow the current
            // sticker is removed, which discards text that was never accepted.
            @Override
            public void onCancelled(boolean reshow, TextStyle textStyle) {
                if (stickerView != null) {
                    if (reshow) {
                        if (textStyle != null) {
                            if (stickerView.getCurrentSticker() instanceof TextSticker) {
                                Logger.log("cancel text edit= 111");
                                TextSticker textEntryView = (TextSticker) stickerView.getCurrentSticker();
                                textEntryView.setAlignment(textStyle.alignment);
                                textEntryView.setText(textStyle.text);
                                textEntryView.setAlpha(textStyle.alpha);
                                textEntryView.setSavedAlpha(textStyle.alpha);
                                textEntryView.setBackgroundAlpha(textStyle.opacity);
                                textEntryView.setSavedBackgroundAlpha(textStyle.opacity);
                                textEntryView.setShadowColor(textStyle.shadowColor);
                                textEntryView.setStrokeColor(textStyle.strokeColor);
                                textEntryView.setLetterSpacing(textStyle.spacing);
                                textEntryView.setTextColor(textStyle.textColor);
                                textEntryView.applyStyle(textStyle.background);
                                textEntryView.setTextSize(textStyle.textSize);
                                // A snapshot that has a font path restores it together with the
                                // typeface; one without a path sets only the typeface.
                                if (textStyle.fontPath != null) {
                                    textEntryView.setTypeface(textStyle.typeface, textStyle.fontPath);
                                } else {
                                    textEntryView.setTypeface(textStyle.typeface);
                                }
                                // Only a selected sticker has a timed entry to roll back. Its text
                                // item's text and range are restored as well.
                                int position = stickerView.getSelectedStickerPosition();
                                if (position != -1) {
                                    Logger.log("cancel text edit= 2222");
                                    TimedSticker timedSticker = StickerManager.getInstance().getTimed(position);
                                    timedSticker.sticker = textEntryView;
                                    timedSticker.startTime = textStyle.startTime;
                                    timedSticker.endTime = textStyle.endTime;
                                    for (int i = 0; i < textItems.size(); i++) {
                                        if (textItems.get(i).sourceId == position) {
                                            Logger.log("cancel text edit= 333");
                                            textItems.get(i).path = selectedText.getText();
                                            textItems.get(i).startTime = textStyle.startTime;
                                            textItems.get(i).endTime = textStyle.endTime;
                                            refreshTextFragment();
                                        }
                                    }

                                }
                                stickerView.invalidate();
                            }
                        }
                    } else {
                        stickerView.removeCurrentSticker();
                    }
                    stickerView.setCanMultiSelect(true);


                }
                setControlsVisible(true);
                setToolbarVisible(true);
                setStickerHandling(false);
                setStickerMultiSelect(true);
            }

            @Override
            public void onSpacingChanged(int spacing) {
                if (stickerView == null) {
                    return;
                }
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    final TextSticker stickerTextView = (TextSticker) stickerView.getCurrentSticker();
                    if (stickerTextView == null) {
                        return;
                    }
                    stickerTextView.setLetterSpacing(spacing);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onStrokeColorChanged(int color) {
                if (stickerView == null) {
                    return;
                }
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    final TextSticker stickerTextView = (TextSticker) stickerView.getCurrentSticker();
                    if (stickerTextView == null) {
                        return;
                    }
                    stickerTextView.setStrokeColor(color);
                    stickerView.invalidate();
                }
            }

            @Override
            public void onEditTextRequested(TextSticker sticker) {
                if (sticker == null) {
                    return;
                }
                showTextInputDialog(sticker.getText(), sticker);
            }

            // For an existing layer, the selected timed entry and its text item get the new range
            // and text. For a new layer, a text item and a timed entry of type 1 are appended. In
            // both cases the editing state is cleared and the preview jumps to the start time.
            @Override
            public void onAccepted(boolean isModifyLayer, long startMs, long endMs) {
                if (stickerView != null) {
                    if (isModifyLayer) {
                        int position = stickerView.getSelectedStickerPosition();
                        if (position != -1) {
                            TimedSticker ts = StickerManager.getInstance().getTimed(position);
                            selectedText.setAlpha(0);
                            if (ts != null) {
                                ts.sticker = selectedText;
                                ts.startTime = startMs;
                                ts.endTime = endMs;
                                for (int i = 0; i < textItems.size(); i++) {
                                    if (textItems.get(i).sourceId == position) {
                                        textItems.get(i).path = selectedText.getText();
                                        textItems.get(i).startTime = startMs;
                                        textItems.get(i).endTime = endMs;
                                        refreshTextFragment();
                                    }
                                }
                            }
                        }
                    } else {
                        // sourceId is StickerManager's size before the add two lines below, which
                        // becomes this entry's index.
                        textItems.add(new SlideItem(StickerManager.getInstance().getSize(), selectedText.getText(), startMs, endMs));
                        refreshTextFragment();
                        StickerManager.getInstance().add(new TimedSticker(selectedText, startMs, endMs, 1));
                    }
                    setToolbarVisible(true);
                    setControlsVisible(true);
                    setStickerHandling(false);
                    setStickerMultiSelect(true);
                    jumpToTime(startMs);
                }
            }

            @Override
            public void onStickerUpdated(com.xiaopo.flying.sticker.TextStickerStyle sticker) {
                if (stickerView == null) {
                    return;
                }
                if (stickerView.getCurrentSticker() instanceof TextSticker) {
                    final TextSticker stickerTextView = (TextSticker) stickerView.getCurrentSticker();
                    if (stickerTextView == null) {
                        return;
                    }
                    if (sticker == null) {
                        return;
                    }
                    stickerTextView.applyStyle(sticker);
                    stickerView.invalidate();
                }
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.view, fragment).addToBackStack(null).commit();

    }

    /**
     * Type 0 entries open the time-range editor, and text stickers open the text editor. If the
     * matching editor is already showing, it is rebound in place. If the other editor is showing,
     * popBackStack() runs first.
     */
    private void editSelectedSticker(Sticker sticker, int position) {
        TimedSticker timedSticker = StickerManager.getInstance().getTimed(position);
        if (timedSticker != null) {
            if (timedSticker.type == 0) {
                // Image stickers get no edit icon; text stickers get all four icons.
                stickerView.setIcons(Arrays.asList(deleteIcon, resizeIcon, flipIcon));
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.view);
                if (fragment instanceof TimeRangeDialogFragment) {
                    ((TimeRangeDialogFragment) fragment).setRange(timedSticker.startTime, timedSticker.endTime);
                } else {
                    if (getSupportFragmentManager().findFragmentById(R.id.view) instanceof TextEditorFragment) {
                        getSupportFragmentManager().popBackStack();
                    }
                    showStickerTimeFragment(timedSticker.startTime, timedSticker.endTime, true);
                }
            } else if (sticker instanceof TextSticker) {
                stickerView.setIcons(Arrays.asList(deleteIcon, resizeIcon, flipIcon, editIcon));
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.view);
                if (fragment instanceof TextEditorFragment) {
                    ((TextEditorFragment) fragment).bindSticker((TextSticker) sticker, timedSticker.startTime, timedSticker.endTime);
                } else {
                    if (getSupportFragmentManager().findFragmentById(R.id.view) instanceof TimeRangeDialogFragment) {
                        getSupportFragmentManager().popBackStack();
                    }
                    showTextEditFragment((TextSticker) sticker, true, timedSticker.startTime, timedSticker.endTime);
                }
            }
        }
    }

    /**
     * Loads a banner ad into fl_ad_banner, using the ad unit id from resources.
     */
    private void loadBannerAd() {
        AdBannerBuilder.create(this, (FrameLayout) findViewById(R.id.fl_ad_banner)).setAdUnitId(getString(R.string.admob_banner_id)).load();
    }

    /**
     * Runs only while pendingRender is set. It stops playback, clears the app's frame state,
     * raises the cancel flag, lifts app.limit to Integer.MAX_VALUE, and passes the current theme
     * to MediaOpener.open. Playback resumes through applyThemeChange when the theme broadcast
     * arrives.
     */
    private void startSlideshowRender() {
        if (pendingRender) {
            playback.stop();
            progress = 0;
            app.reset();
            app.limit = Integer.MAX_VALUE;
            MyApplication.isCancelled = true;
            MediaOpener.open(this, ThemeManager.getInstance(this).getCurrentTheme(this).toString());
        }
    }

    /**
     * Moves the music to the seek bar time only when it lags by more than 100 ms, so small drift
     * does not cause a seek on each play. Example: progress 50 at 3 s per photo is 3000 ms; a
     * player at 2950 ms is left alone, while one at 2800 ms is moved to 3000 and started. Nothing
     * happens while the loader shows.
     */
    private void seekPlayerToProgress() {
        if (loaderView.getVisibility() != View.VISIBLE) {
            long musicPosition = (long) (playSeekBar.getProgress() * ((secondsPerPhoto * 1000f) / 50f));
            if (videoPlayer.getPosition() < musicPosition - 100) {
                videoPlayer.seekTo(musicPosition);
                videoPlayer.start();
            }
        }
    }

    /**
     * Converts a time to a whole percent of the total and then to seek bar units, so targets fall
     * on 1% steps. Example: 4500 of 9000 ms is 50%, and with max 150 the target is 75. updateFrame
     * applies it once that many frames are ready.
     */
    private void jumpToTime(long targetMs) {
        int progress = (int) ((targetMs / (float) getTotalDurationMs()) * 100);
        seekTarget = playSeekBar.getMax() * progress / 100;
        hasSeekTarget = true;
        playSeekBar.setProgress(seekTarget);
        // setProgress above calls onProgressChanged when the value changes, and that copies it
        // into the progress field that this label reads.
        int seconds = (int) (this.progress / 50f * secondsPerPhoto);
        int minutes = seconds / 60;
        int secs = seconds % 60;
        int totalSeconds = (int) ((ProjectManager.getInstance().getClips().size() - 1) * secondsPerPhoto);
        endTimeText.setText(String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60));
        currentTimeText.setText(String.format("%02d:%02d", minutes, secs));
        if (loaderView.getVisibility() != View.VISIBLE) {
            // Resumes ticking only when the preview is paused and the loader is hidden.
            if (playback.isPaused())
                playback.play();
        }
    }

    /**
     * pendingPlay records a play press made while a re-render was pending. hasSeekTarget and
     * seekTarget hold a jump that updateFrame carries out once enough frames are ready.
     */
    private boolean pendingPlay;
    private boolean hasSeekTarget;
    private int seekTarget;

    /**
     * Shows the text input dialog with the soft keyboard open. With a null sticker, OK creates a
     * new text sticker; otherwise it rewrites the given one. An error while building the dialog is
     * printed and no dialog appears.
     */
    private void showTextInputDialog(String initialText, TextSticker sticker) {
        try {
            pauseAndHideLoader();
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_input_text, null);
            EditText editText = dialogView.findViewById(R.id.edit_input);
            if (!TextUtils.isEmpty(initialText)) {
                editText.setText(initialText);
                editText.setSelection(editText.getText().length());
            }
            // The listener captures the sticker and its original text, so the confirm step knows
            // whether it is creating or editing.
            dialogView.findViewById(R.id.btn_ok).setOnClickListener(v -> onTextConfirmed(editText, sticker, initialText, v));
            dialogView.findViewById(R.id.btn_cancel).setOnClickListener(v -> dismissInputDialog(v));
            dialogBuilder = new AlertDialog.Builder(PreviewActivity.this);
            dialogBuilder.setView(dialogView);
            inputDialog = dialogBuilder.create();
            if (inputDialog.getWindow() != null)
                inputDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            inputDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onTextConfirmed(EditText editText, TextSticker sticker, String initialText, View v) {
        String inputText = editText.getText().toString().trim();
        // Input that is empty or only spaces keeps the dialog open and shows a toast.
        if (TextUtils.isEmpty(inputText)) {
            Toast.makeText(this, getString(R.string.text_cannot_blank), Toast.LENGTH_SHORT).show();
        } else {
            if (stickerView == null) return;
            pauseAndHideLoader();
            setControlsVisible(false);
            setToolbarVisible(false);
            TextSticker textSticker;
            if (sticker == null) {
                // The new sticker is built with the preview width minus 100, centered, and added
                // with handles. It then opens in the text editor with a five-second range starting
                // at the current position.
                textSticker = new TextSticker(this, previewImageView.getWidth() - 100, initialText);
                textSticker.setText(inputText);
                textSticker.setTextSize(Color.WHITE);
                textSticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
                textSticker.relayout();
                stickerView.addSticker(textSticker);
                stickerView.setCanMultiSelect(false);
                stickerView.setShowHandles(true);
                stickerView.setIcons(Arrays.asList(deleteIcon, resizeIcon, flipIcon));
                // Example: progress 75 of max 150 is 50%, so with 9000 ms in total the start is
                // 4500 ms.
                long startMs = (int) (playSeekBar.getProgress() / (float) playSeekBar.getMax() * 100) * getTotalDurationMs() / 100;
                showTextEditFragment(textSticker, false, startMs, startMs + 5000);
            } else {
                sticker.setText(inputText);
                sticker.relayout();
                stickerView.invalidate();
            }
            // The dialog closes only after valid input and only when stickerView exists.
            inputDialog.dismiss();
        }
    }

    private void dismissInputDialog(View v) {
        inputDialog.dismiss();
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    /**
     * -1 clears the overlay. The id is kept in effectResId so exportSlideshow can render it at
     * video size.
     */
    public void setEffectResource(int resId) {
        if (resId == -1) {
            effectView.setImageDrawable(null);
        } else {
            effectView.setImageResource(resId);
        }
        effectResId = resId;
    }

    /**
     * Works like setEffectResource, for the frame overlay. initViews also calls it when restoring
     * a draft.
     */
    public void setFrameResource(int resId) {
        if (resId == -1) {
            frameView.setImageDrawable(null);
        } else {
            frameView.setImageResource(resId);
        }
        frameResId = resId;
    }

    /**
     * Stores the new duration in DurationManager and rewinds: music to 0, seek bar to 0, current
     * time to 00:00. If the player fails during the seek, the error is printed and the reset still
     * happens.
     */
    public void onSecondsPerPhotoChanged(float secondsPerPhoto) {
        DurationManager.getInstance().setSecondsPerPhoto(secondsPerPhoto, this);
        if (playback != null) {
            try {
                videoPlayer.seekTo(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            progress = 0;
            playSeekBar.setProgress(0);
            int totalSeconds = (int) ((ProjectManager.getInstance().getClips().size() - 1) * PreviewActivity.this.secondsPerPhoto);
            endTimeText.setText(String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60));
            currentTimeText.setText("00:00");
        }
    }

    /**
     * Closes the sticker picker only when it is the fragment showing in R.id.view, so a time-range
     * or text editor there is left open.
     */
    private void dismissFragmentIfShown() {
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.view);
        if (f instanceof StickerFragment) {
            if (f.isAdded()) {
                getSupportFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Full restart after a re-render. It clears the pending flags and both cancel flags, resets
     * the app's frame state, stops ticking, and empties Glide's caches so frames at reused paths
     * are read fresh. The loader stays up until updateFrame finds enough ready frames.
     */
    public void restartSlideshow() {
        themeChanged = false;
        pendingPlay = false;
        PreferenceUtils.setCancelled(this, false);
        MyApplication.isCancelled = false;
        app.reset();
        handler.removeCallbacks(playback);
        playback.stop();
        Glide.get(this).clearMemory();
        // Glide's disk cache may not be cleared on the main thread, so that step runs on a new
        // thread.
        new Thread() {
            @Override
            public void run() {
                Glide.get(PreviewActivity.this).clearDiskCache();
            }
        }.start();

        playSeekBar.setMax((ProjectManager.getInstance().getClips().size() - 1) * 50);
        loaderView.setVisibility(View.VISIBLE);
        startPlayback();
    }

    /**
     * Shows the loader and stops everything: cancel flag raised, frame state reset, queued tick
     * removed, preview rewound.
     */
    public void showLoader() {
        loaderView.setVisibility(View.VISIBLE);
        MyApplication.isCancelled = true;
        app.reset();
        handler.removeCallbacks(playback);
        playback.stop();
    }

    public void logScreenEvent(boolean pendingStart) {
        Analytics.logEvent(AppFolders.SCREEN_PREVIEW);
    }

    private int themeId = 0;
    private int frameIndex = 0;
    private int transitionId = 0;
    private int musicIndex = 0;
    private boolean draftDeleted;

    /**
     * Binds the views. A positive key_draft_id restores that draft; otherwise a fresh project
     * starts with defaults. Both paths need at least three existing clips. With fewer, a dialog
     * that cannot be dismissed finishes the screen, and the method returns before the service,
     * pager, receiver and ad are set up.
     */
    @Override
    public void initViews() {
        progressView = findViewById(R.id.viewProgress);
        playPauseButton = findViewById(R.id.ivPlayPause);
        playPauseButton.setOnClickListener(this);
        stickerView = findViewById(R.id.sticker_view);
        videoPlayer = new MusicPlayer(this);
        frameView = findViewById(R.id.ivFrame);
        effectView = findViewById(R.id.ivEffect);
        loaderView = findViewById(R.id.flLoader);
        playSeekBar = findViewById(R.id.sbPlayTime);
        endTimeText = findViewById(R.id.tvEndTime);
        currentTimeText = findViewById(R.id.tvTime);
        playPauseView = findViewById(R.id.ivPlayPause);
        previewImageView = findViewById(R.id.previewImageView1);
        controlLayout = findViewById(R.id.view);
        secondsPerPhoto = DurationManager.getInstance().getSecondsPerPhoto(this);

        app = MyApplication.getInstance();
        playSeekBar.setOnSeekBarChangeListener(this);
        draftId = getIntent().getIntExtra("key_draft_id", 0);
        setupStickerIcons();
        if (draftId > 0) {
            Draft draft = DraftManager.getInstance(this).getDraft(draftId);
            String musicPath = draft.musicPath;
            String musicName = draft.musicName;
            themeId = draft.themeId;
            // A stored frame index past the last frame moves back by one. Example: with 10 frames
            // (0 to 9), a stored 10 becomes 9.
            frameIndex = draft.frameIndex > EffectManager.getInstance(this).getFrameResIds().length - 1 ? draft.frameIndex - 1 : draft.frameIndex;
            transitionId = draft.transitionId;
            secondsPerPhoto = draft.secondsPerPhoto;
            ThemeItem themeItem = ThemeManager.getInstance(this).getThemeItem(draft.themeId);
            ThemeManager.getInstance(this).applyTheme(themeItem, this);
            ThemeManager.getInstance(this).setThemeIndex(draft.themeId, this);
            EffectManager.getInstance(this).setFrameIndex(frameIndex, this);
            EffectManager.getInstance(this).setTransitionId(draft.transitionId, this);
            EffectManager.getInstance(this).setEffectId(draft.effectId, this);
            DurationManager.getInstance().setSecondsPerPhoto(draft.secondsPerPhoto, this);
            setFrameResource(EffectManager.getInstance(this).getFrameResId(this));
            // Draft music is restored only if its file still exists; clip files that no longer
            // exist are dropped the same way below.
            if (!TextUtils.isEmpty(musicPath))
                if (new File(musicPath).exists()) {
                    MusicManager.getInstance().add(new RecentMusic(musicName, musicPath, 0L, draft.musicDuration));
                }
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>() {
            }.getType();
            // Clip paths come from the JSON string array that saveDraft wrote. The clip and
            // sticker managers are emptied first, so nothing from a previous project remains.
            List<String> files = gson.fromJson(draft.photoPathsJson, type);
            ProjectManager.getInstance().clear();
            StickerManager.getInstance().clear();
            for (String f : files) {
                if (new File(f).exists()) {
                    ClipItem clipItem = new ClipItem();
                    clipItem.path = f;
                    ProjectManager.getInstance().add(clipItem);
                }
            }
            if (ProjectManager.getInstance().getClipCount() < 3) {
                missingPhotos = true;
                new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setTitle(R.string.error).setMessage(R.string.msg_missing_original_video).setCancelable(false).setPositiveButton(R.string.go_back, (dialog, which) -> onMissingVideoExit(dialog, which)).show();
                return;
            }
        } else {
            if (ProjectManager.getInstance().getClipCount() < 3) {
                missingPhotos = true;
                new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle).setTitle(R.string.error).setMessage(R.string.msg_missing_original_video).setCancelable(false).setPositiveButton(R.string.go_back, (dialog, which) -> onMissingImagesExit(dialog, which)).show();
                return;
            }

            // A new project starts at theme 0, frame 0, transition 0, the default duration, and
            // one default track of 192000 ms in the downloads folder.
            ThemeItem themeItem = ThemeManager.getInstance(this).getThemeItem(0);
            ThemeManager.getInstance(this).setThemeIndex(0, this);
            ThemeManager.getInstance(this).applyTheme(themeItem, this);
            EffectManager.getInstance(this).setFrameIndex(0, this);
            EffectManager.getInstance(this).setTransitionId(0, this);
            DurationManager.getInstance().reset(this);
            secondsPerPhoto = DurationManager.getInstance().getSecondsPerPhoto(this);

            String musicPath = new File(com.landaria.slideshow.util.MediaUtils.getDownloadsFolder(this), "Default music1.mp3").getAbsolutePath();
            MusicManager.getInstance().clear();
            MusicManager.getInstance().add(new RecentMusic("Default music", musicPath, 0L, 192000L));
        }

        // selectFirstMusic gives the player its first track before initData starts the tick loop,
        // which seeks and starts that player.
        selectFirstMusic();
        startImageCreatorService();
        bindToolbarButtons();
        setupViewPager();
        initData();
        registerActionReceiver();
        loadBannerAd();
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * Drawable ids indexed by tab position. Both arrays have seven entries, matching the seven
     * tabs that setupTabs fills.
     */
    int[] tabIcons = new int[]{R.drawable.ic_transition_new, R.drawable.ic_frame_new, R.drawable.ic_sticker, R.drawable.ic_text_edit, R.drawable.ic_musical_note, R.drawable.ic_time_new,

            R.drawable.ic_timeline};
    int[] tabIconsSelected = new int[]{R.drawable.ic_transition_new_selected, R.drawable.ic_frame_new_selected, R.drawable.ic_sticker_selected, R.drawable.ic_text_edit_selected, R.drawable.ic_music_selected, R.drawable.ic_time_selected,

            R.drawable.ic_timeline_selected};

    /**
     * Gives each of the first seven tabs a custom view with an icon and a label. The tab at
     * selectedIndex gets the selected icon and the accent color, and any position the pager lacks
     * is skipped.
     */
    private void setupTabs(int selectedIndex, TabLayout tabLayout) {
        String[] stringArray = new String[]{getString(R.string.trainsition), getString(R.string.frame), getString(R.string.sticker), getString(R.string.text), getString(R.string.music), getString(R.string.time), getString(R.string.edit_photo)};
        for (int i = 0; i < 7; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View view = LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.item_tab_layout, null);
                ImageView icon = view.findViewById(R.id.iv_icon);
                TextView tvTab = view.findViewById(R.id.tv_tab);
                icon.setImageResource(selectedIndex == i ? tabIconsSelected[i] : tabIcons[i]);
                tvTab.setText(stringArray[i]);
                tvTab.setTextColor(getResources().getColor(selectedIndex == i ? R.color.colorAccent : R.color.white));
                tab.setCustomView(view);
            }
        }
    }

    /**
     * Builds asset paths for one sticker category. Example: category 2 gives sticker/2/1.png
     * through sticker/2/9.png. An unknown category returns an empty list.
     */
    private ArrayList<String> getStickerPaths(int category) {
        ArrayList<String> list = new ArrayList<>();
        switch (category) {
            case 1:
                list.clear();
                for (int i = 1; i <= 18; i++) {
                    list.add("sticker/4/" + i + ".png");
                }
                break;
            case 2:
                list.clear();
                for (int i = 1; i <= 9; i++) {
                    list.add("sticker/2/" + i + ".png");
                }
                break;
            case 3:
                list.clear();
                for (int i = 1; i <= 16; i++) {
                    list.add("sticker/3/" + i + ".png");
                }
                break;
            case 4:
                list.clear();
                for (int i = 1; i <= 15; i++) {
                    list.add("sticker/4/" + i + ".png");
                }
                break;
            case 5:
                list.clear();
                for (int i = 1; i <= 8; i++) {
                    list.add("sticker/7/" + i + ".png");
                }
                break;
            case 6:
                list.clear();
                for (int i = 1; i <= 19; i++) {
                    list.add("sticker/6/" + i + ".png");
                }
                break;
            default:
                break;
        }
        return list;
    }

    /**
     * The preview's tick loop. play() posts the first run, and each run calls updateFrame, then
     * posts itself again unless paused.
     */
    class PlaybackRunnable implements Runnable {
        ArrayList<ClipItem> items = new ArrayList<>();

        boolean paused = false;

        /**
         * Pausing only sets the flag. A tick that is already queued still runs updateFrame once,
         * but does not repost itself.
         */
        public void pause() {
            Logger.logDebug("bbbbbbb pause");
            paused = true;
            playPauseButton.setImageResource(R.drawable.ic_baseline_play_arrow_24);
            pausePlayer();
        }


        /**
         * A stop is a pause plus a full rewind: the player is reset, the first track is loaded
         * again, progress goes to 0 and both labels are reset.
         */
        public void stop() {
            pause();
            videoPlayer.reset();
            resetMusicIfAny();
            progress = 0;
            playSeekBar.setProgress(progress);
            int totalSeconds = (int) ((ProjectManager.getInstance().getClips().size() - 1) * secondsPerPhoto);
            endTimeText.setText(String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60));
            currentTimeText.setText("00:00");
            Logger.logDebug("bbbbbbb stop");
        }

        void setItems(ArrayList<ClipItem> list) {
            items.clear();
            items.addAll(list);
        }

        public boolean isPaused() {
            return paused;
        }

        public void play() {
            paused = false;
            playPauseButton.setImageResource(R.drawable.ic_baseline_pause_24);
            PreviewActivity.this.seekPlayerToProgress();
            // The delay is 20 ms per second of photo. At 3.0 s per photo a tick is 60 ms, and 50
            // ticks of 60 ms make 3000 ms, one photo.
            handler.postDelayed(this, Math.round(20 * PreviewActivity.this.secondsPerPhoto));
            // If the panel container was hidden, it is shown again. If ImageCreatorService reports
            // that it has finished, the service is also started again for the current theme.
            if (controlLayout.getVisibility() != View.VISIBLE) {
                controlLayout.setVisibility(View.VISIBLE);
                app.controlsHidden = false;
                if (ImageCreatorService.finished) {
                    Intent intent = new Intent(getApplicationContext(), ImageCreatorService.class);
                    intent.putExtra("selected_theme", ThemeManager.getInstance(PreviewActivity.this).getCurrentTheme(PreviewActivity.this).toString());
                    startService(intent);
                }
            }
        }

        @Override
        public void run() {
            PreviewActivity.this.updateFrame();
            if (!paused) {
                handler.postDelayed(this, Math.round(20 * PreviewActivity.this.secondsPerPhoto));
            }

        }
    }

    /**
     * Items for the sticker and text tabs. Each sourceId is the index of its sticker both in the
     * view and in StickerManager.
     */
    private List<SlideItem> stickerItems = new ArrayList<>();
    private List<SlideItem> textItems = new ArrayList<>();

    public List<SlideItem> getStickerEntries() {
        return stickerItems;
    }

    public List<SlideItem> getTextItems() {
        return textItems;
    }

    /**
     * Loads the track at index 0 into the player; with no music the player keeps what it had.
     */
    private void selectFirstMusic() {
        if (MusicManager.getInstance().getMusicCount() > 0) {
            musicIndex = 0;
            currentMusic = MusicManager.getInstance().getMusic(musicIndex);
            videoPlayer.setMusic(currentMusic);
        }

    }

    // Advances the preview by one frame once enough images are ready, otherwise shows the loader
    private synchronized void updateFrame() {
        try {
            // At the end of the bar the preview stops and rewinds to 0 instead of looping.
            if (progress >= playSeekBar.getMax()) {
                progress = 0;
                playback.stop();
                setStickerHandling(false);
            } else {
                // Secondary progress shows how many frames are ready, and it caps both jumps and
                // drags.
                playSeekBar.setSecondaryProgress(app.getReadyCount());
                // A pending jump waits until its target frame is ready, then moves the bar, the
                // progress field and the music together.
                if (hasSeekTarget) {
                    if (seekTarget <= playSeekBar.getSecondaryProgress()) {
                        playSeekBar.setProgress(seekTarget);
                        progress = seekTarget;
                        syncPlayerPosition();
                        seekTarget = 0;
                        hasSeekTarget = false;
                    }
                } else {
                    // isBuffering becomes true when at least 60 frames are ready ahead of the bar
                    // or all frames are ready. It becomes false when the bar catches up with the
                    // ready frames. Example: 100 ready with the bar at 30 is 70 ahead, so frames
                    // play; at 100 playback waits for more.
                    if (!isBuffering) {
                        bufferedAhead = playSeekBar.getSecondaryProgress() - playSeekBar.getProgress();
                        if (bufferedAhead >= 60 || playSeekBar.getSecondaryProgress() == playSeekBar.getMax())
                            isBuffering = true;
                    } else {
                        if (playSeekBar.getProgress() >= playSeekBar.getSecondaryProgress() || playSeekBar.getSecondaryProgress() == playSeekBar.getMax()) {
                            bufferedAhead = 0;
                            isBuffering = false;
                        }
                    }

                }
                // && binds tighter than ||. A frame is drawn when no jump is pending, the next
                // frame is ready and enough were buffered, or in any case once all frames are
                // ready. Otherwise the loader shows, if playing, and the music pauses.
                if (!hasSeekTarget && playSeekBar.getProgress() < playSeekBar.getSecondaryProgress() && isBuffering || playSeekBar.getSecondaryProgress() == playSeekBar.getMax()) {
                    if (loaderView != null && loaderView.getVisibility() == View.VISIBLE)
                        loaderView.setVisibility(View.GONE);
                    try {
                        // Music is started only while the preview is not paused.
                        if (playback != null && !playback.isPaused())
                            videoPlayer.start();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    // Wraps progress into the range of ready frames before the path list is
                    // indexed.
                    progress = progress % app.getReadyCount();
                    RequestOptions options = new RequestOptions();
                    // The signature uses the current time, so each load has a new cache key. With
                    // the disk cache also off, the file is read again even when the same path was
                    // shown before.
                    options.signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0));
                    options.diskCacheStrategy(DiskCacheStrategy.NONE);
                    Glide.with(this).applyDefaultRequestOptions(options).load(app.getImagePaths().get(progress)).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            previewImageView.setImageDrawable(resource);
                        }
                    });
                    // During a drag the bar belongs to the touch, so only the field advances.
                    if (!isSeeking)
                        playSeekBar.setProgress(++progress);
                    else
                        progress++;
                    int totalSeconds = (int) (progress / 50f * secondsPerPhoto);
                    int totalDurationSeconds = (int) ((ProjectManager.getInstance().getClips().size() - 1) * secondsPerPhoto);
                    int secToShowTop = totalDurationSeconds % 60;
                    int minToShowTop = totalDurationSeconds / 60;
                    endTimeText.setText(String.format("%02d:%02d", minToShowTop, secToShowTop));
                    int seconds = totalSeconds % 60;
                    int minutes = totalSeconds / 60;
                    currentTimeText.setText(String.format("%02d:%02d", minutes, seconds));
                    // Sticker visibility uses the same units-to-seconds conversion as the time
                    // label.
                    updateStickerVisibility(progress / 50f * secondsPerPhoto);
                } else {
                    if (loaderView != null && loaderView.getVisibility() == View.GONE && !playback.isPaused()) {
                        loaderView.setVisibility(View.VISIBLE);
                    }
                    try {
                        videoPlayer.pause();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Keeps the screen on, sizes the bar to (clips - 1) * 50, sets the total time label, shows the
     * first clip as a placeholder, and starts the tick loop.
     */
    private void initData() {
        app = MyApplication.getInstance();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        playSeekBar.setMax((ProjectManager.getInstance().getClips().size() - 1) * 50);
        int totalDurationSeconds = (int) ((ProjectManager.getInstance().getClips().size() - 1) * secondsPerPhoto);
        endTimeText.setText(MediaUtils.formatDuration(totalDurationSeconds * 1000L));
        if (ProjectManager.getInstance().getClipCount() != 0) {
            Glide.with(this).load(ProjectManager.getInstance().getClips().get(0).path).into(previewImageView);
        }
        startPlayback();
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_preview;
    }

    @Override
    protected void onStop() {
        if (missingPhotos) {
            super.onStop();
            return;
        }
        super.onStop();

    }

    /**
     * Called by stop() after the player reset, so the first track is loaded again whenever music
     * exists.
     */
    private void resetMusicIfAny() {
        if (MusicManager.getInstance().getMusicCount() > 0) {
            selectFirstMusic();
        }
    }


    public void startPlayback() {
        playback.play();
    }

    /**
     * isBuffering is true while playback may draw frames; bufferedAhead holds the number of ready
     * frames ahead of the bar.
     */
    private boolean isBuffering;
    private int bufferedAhead;

    /**
     * Every change, from the user or from code, is copied into progress. During a drag the value
     * is clamped to the ready frames: dragging to 120 with 80 ready snaps back to 80, and the
     * nested setProgress call comes back here with 80. A paused preview draws one step at once,
     * and the music follows.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.progress = progress;
        if (isSeeking) {
            int clamped = progress > seekBar.getSecondaryProgress() ? seekBar.getSecondaryProgress() : progress;
            seekBar.setProgress(clamped);
            if (playback != null && playback.isPaused())
                updateFrame();
            syncPlayerPosition();


        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeeking = false;

    }

    /**
     * Loads the first track from MusicManager into the player again and seeks it; with no music
     * the player is only reset.
     */
    private void seekMusicTo(long milliSeconds) {
        videoPlayer.pause();
        RecentMusic music = MusicManager.getInstance().getMusic(0);
        if (music != null) {
            currentMusic = music;
            videoPlayer.reset();
            videoPlayer.setMusic(currentMusic);
            videoPlayer.seekTo(milliSeconds);
            Logger.log("xxx timeeeeeeeeeee  " + milliSeconds);
        } else {
            videoPlayer.reset();
        }

    }

    private void pausePlayer() {
        try {
            videoPlayer.pause();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the first added StickerItemFragment to reload its items; refreshTextFragment does the
     * same scan for TextItemFragment.
     */
    private void refreshStickerFragment() {
        for (Fragment ff : getSupportFragmentManager().getFragments()) {
            if (ff != null && ff.isAdded()) {
                if (ff instanceof StickerItemFragment) {
                    ((StickerItemFragment) ff).refreshItems();
                    break;
                }
            }
        }
    }

    private void refreshTextFragment() {
        for (Fragment ff : getSupportFragmentManager().getFragments()) {
            if (ff != null && ff.isAdded()) {
                if (ff instanceof TextItemFragment) {
                    ((TextItemFragment) ff).refreshItems();
                    break;
                }
            }
        }
    }

    /**
     * Asks the pager adapter for the fragment at each position and gives the current clip list to
     * the first added TimelinePreviewFragment.
     */
    private void refreshTimelineFragment() {
        androidx.viewpager.widget.PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null)
            return;
        for (int i = 0; i < adapter.getCount(); i++) {
            Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, i);
            if (fragment.isAdded() && fragment instanceof TimelinePreviewFragment) {
                ((TimelinePreviewFragment) fragment).setItems(ProjectManager.getInstance().getClips());
                break;
            }
        }
    }

    /**
     * The play button has three states. With a re-render pending, it records the press and either
     * finishes a theme change that has already arrived or starts the render. With the loader up,
     * it does nothing. Otherwise it toggles play and pause. tv_next starts export directly.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.ivPlayPause) {
            if (id == R.id.tv_next) {
                exportSlideshow();
            }
        } else if (pendingRender) {
            pendingPlay = true;
            if (themeChanged) {
                themeChanged = false;
                applyThemeChange();
                return;
            }
            startSlideshowRender();
        } else if (loaderView.getVisibility() != View.VISIBLE) {
            // A toggle: a paused preview resumes; otherwise it pauses.
            // It does nothing while the loader shows.
            if (playback.isPaused())
                playback.play();
            else
                playback.pause();
        }
    }

    private void selectStickerItem(SlideItem item) {
        if (stickerView != null) {
            stickerView.setSelectedSticker(item.sourceId);
            stickerView.setCanMultiSelect(true);
            stickerView.setShowHandles(true);
            if (stickerView.getSelectedSticker() != null) {
                // A selected image sticker that is not at 255 gets getSavedAlpha() applied.
                if (stickerView.getSelectedSticker().getAlpha() != 255)
                    stickerView.getSelectedSticker().setAlpha(stickerView.getSelectedSticker().getSavedAlpha());
            }
        }
    }

    private void selectTextItem(SlideItem item) {
        if (stickerView != null) {
            stickerView.setSelectedSticker(item.sourceId);
            stickerView.setCanMultiSelect(true);
            stickerView.setShowHandles(true);
            if (stickerView.getSelectedSticker() != null) {

                // A hidden text sticker becomes visible while selected; a getSavedAlpha() of 0 falls back
                // to getSavedBackgroundAlpha().
                if (stickerView.getSelectedSticker().getAlpha() == 0)
                    stickerView.getSelectedSticker().setAlpha(stickerView.getSelectedSticker().getSavedAlpha());
                if (stickerView.getSelectedSticker().getSavedAlpha() == 0)
                    stickerView.getSelectedSticker().setAlpha(stickerView.getSelectedSticker().getSavedBackgroundAlpha());
            }
        }
    }

    private boolean isDraftKept() {
        return !draftDeleted;
    }

    @Override
    public void onDataCleared() {

    }

    /**
     * Pauses and opens the image picker in R.id.main_layout for the clip at index, passing the
     * current clip count.
     */
    @Override
    public void onItemSelected(int index) {
        pauseAndHideLoader();
        showFragment(ImageSelectFragment.newInstance(index, ImageSelectFragment.SELECT_TYPE_DEFAULT, ProjectManager.getInstance().getClipCount()), R.id.main_layout, BaseNavigationFragment.TRANSITION_NONE);
    }

    /**
     * New images go right after index; when the list is empty nothing happens. The render is armed
     * first, then the timeline is refreshed, and any error is printed.
     */
    @Override
    public void onImagesInserted(List<ClipItem> list, int index) {
        try {
            if (list.size() > 0) {
                pendingRender = true;
                MyApplication.isCancelled = true;
                startSlideshowRender();
                // Example: inserting two images at index 2 puts them at positions 3 and 4.
                ProjectManager.getInstance().getClips().addAll(index + 1, list);
                refreshTimelineFragment();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Jumps the preview to the start of the timed sticker at index, if one exists.
     */
    @Override
    public void onItemTimeSelected(int index, SlideItem slideItem) {
        TimedSticker ts = StickerManager.getInstance().getTimed(index);
        if (ts != null) {
            jumpToTime(ts.startTime);
        }
    }

    /**
     * Selects the text layer for the item 100 ms later, through a new Handler on the calling
     * thread's looper. Items with sourceId -1 are ignored.
     */
    @Override
    public void onStickerClicked(int position, SlideItem slideItem) {
        if (position != -1) {
            if (slideItem.sourceId != -1) {
                pauseAndHideLoader();
                new Handler().postDelayed(() -> selectTextItem(slideItem), 100);
            }
        }
    }

    /**
     * Selects the image layer for the item 100 ms later, in the same way as the text handler
     * above.
     */
    @Override
    public void onStickerItemEdit(SlideItem item, int position) {
        if (position != -1) {
            if (item.sourceId != -1) {
                pauseAndHideLoader();
                new Handler().postDelayed(() -> selectStickerItem(item), 100);
            }
        }
    }

    /**
     * Removes the view's sticker for the item's sourceId only when that timed entry holds text;
     * the image handler below checks for a DrawableSticker instead.
     */
    @Override
    public void onTextItemDeleted(int position, SlideItem slideItem) {
        if (position != -1) {
            if (stickerView != null) {

                TimedSticker sticker = StickerManager.getInstance().getTimed(slideItem.sourceId);
                if (sticker != null && sticker.sticker instanceof TextSticker) {
                    stickerView.removeSticker(sticker.sticker);
                }
            }
        }
    }

    @Override
    public void onImageStickerDeleted(SlideItem slideItem, int position) {
        if (position != -1) {
            if (stickerView != null) {

                TimedSticker sticker = StickerManager.getInstance().getTimed(slideItem.sourceId);
                if (sticker != null && sticker.sticker instanceof DrawableSticker) {
                    stickerView.removeSticker(sticker.sticker);
                }
            }
        }

    }

    /**
     * Replaces the project's clips with the edited list and arms a re-render. Playback is paused
     * and the loader hidden until the play button is pressed.
     */
    @Override
    public void onListChanged(List<ClipItem> pendingList) {
        mode = 3;
        pendingRender = true;
        MyApplication.isCancelled = true;
        pauseAndHideLoader();
        pendingClips.clear();
        pendingClips.addAll(pendingList);
        ProjectManager.getInstance().clear();
        // Replaces the clip list; pendingRender makes the next play press rebuild frames.
        ProjectManager.getInstance().setClips(pendingClips);
        logClipPaths();

    }

    /**
     * Performs the same jump as onItemTimeSelected, keyed by the item position.
     */
    @Override
    public void onItemSeek(SlideItem item, int position) {
        TimedSticker ts = StickerManager.getInstance().getTimed(position);
        if (ts != null) {
            jumpToTime(ts.startTime);
        }

    }

    @Override
    public void onIndexChanged(int selectedIndex) {

    }

    /**
     * Opens the sticker picker; when StickerRepository has no stickers, nothing opens. Choosing
     * one closes the picker, adds the sticker, and opens the time-range editor at the current
     * position for five seconds.
     */
    @Override
    public void openStickerPicker() {
        try {

            ArrayList<String> stickerPaths = StickerRepository.getInstance().getStickers();
            if (stickerPaths == null || stickerPaths.size() == 0) {
                return;
            }
            pauseAndHideLoader();
            StickerFragment fragment = StickerFragment.newInstance(null, stickerPaths, new StickerAdapter.OnStickerClickListener() {

                @Override
                public void onStickerSelected(String path) {
                    // Example: progress 50 of max 200 is 25%; with 12000 ms in total the start is
                    // 3000 ms and the end 8000 ms.
                    long startMs = (int) ((playSeekBar.getProgress() / (float) playSeekBar.getMax()) * 100) * getTotalDurationMs() / 100;
                    long endMs = startMs + 5000;
                    dismissFragmentIfShown();
                    addAssetSticker(path);
                    setStickerIcons(false);
                    showStickerTimeFragment(startMs, endMs, false);

                }
            });
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.menu_pop_enter, R.anim.menu_pop_exit, R.anim.menu_pop_enter, R.anim.menu_pop_exit).replace(R.id.view, fragment).addToBackStack(fragment.getClass().getName()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStickerSelected(String imagePath) {
        addAssetSticker(imagePath);

    }

    @Override
    public void onAddTextRequested() {
        showTextInputDialog("", null);
    }

    /**
     * Loads an asset image as a drawable sticker and halves its size around its center. An
     * unreadable asset is printed and nothing is added.
     */
    private void addAssetSticker(String assetPath) {
        try {
            Drawable drawable = Drawable.createFromResourceStream(getResources(), new TypedValue(), getResources().getAssets().open(assetPath), null);
            DrawableSticker sticker = new DrawableSticker(drawable, assetPath);
            sticker.getMatrix().postScale(0.5f, 0.5f, sticker.getWidth() >> 1, sticker.getHeight() >> 1);
            stickerView.addSticker(sticker);
            stickerView.setShowHandles(true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * After a track is trimmed, the player loads it again and moves to the seek bar time, and a
     * music-added broadcast goes out. Example: progress 100 at 2 s per photo is 100 * 2000 / 50 =
     * 4000 ms.
     */
    @Override
    public void onMusicCut(MusicItem music, long startTime, long endTime) {
        long milliSeconds = (long) (playSeekBar.getProgress() * ((secondsPerPhoto * 1000f) / 50f));
        seekMusicTo(milliSeconds);
        sendBroadcast(new Intent("ISlideshowMakeraction_music_added"));
    }

    @Override
    public void onMusicDeleted() {
        Logger.log("xxx onMusicDeleted");
        // The player is emptied only when the last track is gone.
        if (MusicManager.getInstance().getMusicCount() == 0) {
            currentMusic = null;
            videoPlayer.reset();
        }
    }

    /**
     * Pauses the tick loop only when it is playing and frames are showing; the music is paused in
     * every case.
     */
    @Override
    public void onPreviewHidden() {
        if (loaderView.getVisibility() == View.GONE) {
            if (!playback.isPaused())
                playback.pause();
        }
        videoPlayer.pause();
    }

    @Override
    public void onPanelClosed() {
        pauseAndHideLoader();

    }

    @Override
    public void onAddMusicRequested() {
        // The picker covers the preview and plays its own track.
        pauseAndHideLoader();
    }

    @Override
    public void onDelete() {

    }

    @Override
    protected void onDestroy() {
        videoPlayer.reset();
        // Unregistering is wrapped because initViews returns before registering the receiver when
        // clips are missing, and unregisterReceiver throws for a receiver that was never
        // registered.
        try {
            unregisterReceiver(actionReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
        this.frameIndex = 0;
        themeId = 0;
        super.onDestroy();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance finishes at once instead of rebuilding from saved state.
        if (savedInstanceState != null) {
            leavingPage = true;
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("xxx onActivityResult: " + resultCode + "___" + requestCode);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A successful return from ProgressActivity sets pendingRender, because export
                // emptied the preview frames; the next play press renders them again.
                case 410: {
                    MyApplication.isCancelled = true;
                    pendingRender = true;
                }
                break;
            }
        }
    }

    /**
     * Leaving the foreground pauses the preview and the music and hides the loader.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.log("xxx pause ");
        pauseAndHideLoader();
    }

    @Override
    public void onResult(PickResult result) {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onClear() {

    }
}
