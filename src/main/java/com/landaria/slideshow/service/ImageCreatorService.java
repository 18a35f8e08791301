/*
 * Renders slideshow transition frames on the IntentService worker thread. For each pair of
 * consecutive project clips, it decodes both images at the video size, picks a mask from the
 * current theme, and writes every mask step as a JPEG into a numbered subfolder of a fresh
 * timestamped folder. Each written frame path is appended to MyApplication through addFrame, and
 * progress is posted to the RenderListener on the main thread. A run ends with a broadcast for
 * success, failure or low storage and sets the static finished and failed flags. Rendering stops
 * early when MyApplication.isCancelled is set or the current theme no longer matches the one the
 * run started with.
 */
package com.landaria.slideshow.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.landaria.slideshow.MyApplication;
import com.landaria.slideshow.mask.MaskEffects;
import com.landaria.slideshow.model.ClipItem;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.util.BitmapUtils;
import com.landaria.slideshow.util.Logger;
import com.landaria.slideshow.util.PreferenceUtils;
import com.landaria.slideshow.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import app.core.ProjectManager;
import app.core.RenderListener;
import app.core.Theme;
import app.core.ThemeManager;

public class ImageCreatorService extends IntentService {

    public static final String EXTRA_IMAGE_LIST = "extra_image_list";
    /**
     * Theme name read in onHandleIntent; frames are only kept while it equals the current theme
     * name.
     */
    public static final String EXTRA_SELECTED_THEME = "selected_theme";
    /**
     * Static so other components can check whether the last run has ended. It is set true on every
     * exit path; failed then tells whether the run failed or ran out of space.
     */
    public static volatile boolean finished = false;
    /**
     * Application singleton that collects frame paths and supplies the ready count used for
     * progress.
     */
    private MyApplication app;
    /**
     * Set by any decode, mask, draw or write error; it decides which broadcast closes the run and
     * is reset at the start of each intent.
     */
    public static volatile boolean failed = false;
    /**
     * Clips of the current project, read from ProjectManager when an intent is handled; one
     * transition is rendered for each consecutive pair.
     */
    private List<ClipItem> imageList;
    /**
     * Clip count captured in renderImages and used for the progress target.
     */
    private int imageCount;
    /**
     * Set only on the low-storage exit, so the result broadcasts are skipped.
     */
    private boolean outOfSpace = false;
    /**
     * Per-run folder named with epoch seconds; pair i writes into subfolder i.
     */
    private String outputFolder = null;
    private String themeName;

    /**
     * IntentService needs a no-argument constructor so the system can create it; the class name is
     * passed on as the worker thread name.
     */
    public ImageCreatorService() {
        this(ImageCreatorService.class.getName());
    }

    /**
     * Compares the name captured at start with the theme that is current now, so a theme switch
     * during rendering makes the loops below stop.
     */
    private boolean isCurrentTheme() {
        return themeName.equals(ThemeManager.getInstance(getApplicationContext()).getCurrentThemeName(getApplicationContext()));
    }

    private void publishProgress() {
        // Percent of a target of 50 frames per pair: with 4 clips the target is 3 * 50 = 150, so
        // 75 ready frames give 50. The value is posted to the main looper because rendering runs
        // on the worker thread.
        final float progress = app.getReadyCount() * 100f / ((imageCount - 1) * 50);
        Logger.debug("xxx progress size: " + app.getReadyCount() + "___" + (imageCount - 1) * 50);
        new Handler(Looper.getMainLooper()).post(() -> reportProgress(progress));
    }

    /**
     * Used when there are fewer than three clips; the broadcast tells receivers that the service
     * stopped without rendering.
     */
    private void stopWithFailure() {
        // finished tells anyone polling that this run has ended, failed that it failed.
        failed = true;
        finished = true;
        Intent intent = new Intent("ISlideshowMakerfail_stop_service");
        sendBroadcast(intent);
        stopSelf();
    }

    private void renderImages() {
        Bitmap bitmapMask = null;
        this.imageCount = this.imageList.size();
        // i runs over 0..size-2, so each pass renders the transition from clip i to clip i + 1.
        for (int i = 0; i < this.imageList.size() - 1; i++) {
            MyApplication.isRendering = true;
            // Checked before each pair: below the threshold, it broadcasts the storage action,
            // marks the whole app as cancelled and returns without a result broadcast.
            if (StorageUtils.getAvailableSpace() < 104857600L) {
                Intent intent = new Intent("ISlideshowMakeraction_not_enough_space_storage");
                sendBroadcast(intent);
                MyApplication.isCancelled = true;
                outOfSpace = true;
                failed = true;
                finished = true;
                stopSelf();
                return;
            }
            if (!isCurrentTheme()) {
                break;
            }
            if (MyApplication.isCancelled) {
                break;
            }
            File imgDir = new File(outputFolder + File.separator + i);
            if (!imgDir.exists()) {
                imgDir.mkdirs();
            }

            Bitmap bitmapRender;
            // Only the first pass decodes clip i directly; later passes reuse bitmapMask and
            // decode clip i again only if that bitmap was recycled.
            if (i == 0) {
                try {
                    bitmapRender = BitmapUtils.decodeBitmap(imageList.get(i).path, MyApplication.videoWidth, MyApplication.videoHeight);
                } catch (java.lang.Exception e) {

                    failed = true;
                    bitmapRender = null;
                    Log.d("aaaaaaaaaaa", "111111111111");
                }

            } else {
                if (bitmapMask.isRecycled()) {
                    try {
                        bitmapMask = BitmapUtils.decodeBitmap(imageList.get(i).path, MyApplication.videoWidth, MyApplication.videoHeight);
                    } catch (java.lang.Exception e) {
                        failed = true;
                        Log.d("aaaaaaaaaaa", "222222222222");
                    }
                }
                // The next image of the previous pair becomes the current one
                bitmapRender = bitmapMask;
            }

            if (bitmapRender != null && !failed) {

                if (MyApplication.isCancelled) {
                    break;
                }

                int index = 0;
                try {


                    // Because i stops at size - 2, i + 1 is at most size - 1 and the last branch
                    // sets index to i + 1; the other two branches clamp to the last clip.
                    if (imageList.size() - 1 < i + 1) {

                        index = imageList.size() - 1;
                    } else if (i + 1 >= imageList.size()) {
                        index = imageList.size() - 1;
                    } else {
                        index = i + 1;
                    }
                } catch (java.lang.Exception e) {
                    failed = true;
                    Log.d("aaaaaaaaaaa", "4444444444");
                }


                if (MyApplication.isCancelled) {
                    break;
                }
                if (failed) {
                    break;
                }
                MaskEffects.Mask mask = null;
                try {
                    bitmapMask = BitmapUtils.decodeBitmap(imageList.get(index).path, MyApplication.videoWidth, MyApplication.videoHeight);
                    MaskEffects.initMasks();
                    // Masks cycle through the current theme's list: with 5 masks, pair 7 uses mask
                    // 7 % 5 = 2.
                    List<MaskEffects.Mask> masks = ((Theme) ThemeManager.getInstance(getApplicationContext()).getThemes().get(ThemeManager.getInstance(getApplicationContext()).getCurrentThemeIndex(getApplicationContext()))).getMasks();
                    mask = masks.get(i % masks.size());

                } catch (java.lang.Exception e) {
                    failed = true;
                    Log.d("aaaaaaaaaaa", "5555555555");
                    e.printStackTrace();
                }

                if (bitmapMask == null) {
                    failed = true;
                    Log.d("aaaaaaaaaaa", "6666666666666");
                    break;
                }
                if (mask == null) {
                    failed = true;
                    Log.d("aaaaaaaaaaa", "77777777");
                } else {

                    // An enabled mask is applied once to the pair before per-frame creation; a
                    // disabled one is skipped here and composited by hand in the frame loop.
                    if (mask.isEnabled()) {
                        try {
                            mask.apply(bitmapRender, bitmapMask);
                        } catch (java.lang.Exception e) {
                            failed = true;
                            Log.d("aaaaaaaaaaa", "888888888888888");
                        }
                    }
                }
                if (!failed) {
                    int iLevelFrame = 0;
                    // One pass per mask step from 0 up to MaskEffects.frameCount, with cancel and
                    // theme checks before any work is done.
                    while (true) {
                        float f = iLevelFrame;
                        if (!(f < MaskEffects.frameCount)) {
                            break;
                        }
                        if (MyApplication.isCancelled) {
                            break;
                        }
                        if (!isCurrentTheme()) {
                            break;
                        }
                        if (MyApplication.isCancelled) {
                            break;
                        }
                        if (mask == null) {
                            break;
                        }
                        Bitmap bitmapResult = null;
                        File frameFile = null;
                        if (mask.isEnabled()) {
                            try {
                                bitmapResult = mask.createFrame(bitmapRender, bitmapMask, iLevelFrame);
                            } catch (java.lang.Exception e) {
                                failed = true;
                                Log.d("aaaaaaaaaaa", "100000000000000");
                            }
                        } else {
                            // Without an enabled mask, the frame is composed by hand: the current
                            // image is copied, DST_OUT erases it wherever the step's mask bitmap
                            // is opaque, and the result is drawn over the next image, which shows
                            // through the erased areas.
                            try {
                                Bitmap bitmapMaskTran = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                                Canvas trCanvas = new Canvas(bitmapMaskTran);
                                trCanvas.drawBitmap(bitmapRender, 0, 0, null);
                                Bitmap trBitmap = mask.createMaskBitmap(MyApplication.videoWidth, MyApplication.videoHeight, iLevelFrame);
                                trCanvas.drawBitmap(trBitmap, 0, 0, paint);

                                bitmapResult = Bitmap.createBitmap(MyApplication.videoWidth, MyApplication.videoHeight, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmapResult);
                                canvas.drawBitmap(bitmapMask, 0, 0, null);
                                canvas.drawBitmap(bitmapMaskTran, 0, 0, new Paint());
                            } catch (java.lang.Exception e) {
                                failed = true;
                                e.printStackTrace();
                            }
                        }

                        if (!isCurrentTheme()) {
                            break;
                        }
                        // Files are named by step, so step 3 is img03.jpg inside the pair's
                        // folder; an older file with that name is deleted before the full-quality
                        // JPEG is written.
                        frameFile = new File(imgDir, String.format("img%02d.jpg", iLevelFrame));
                        Log.d("aaaaaaaaaaa", "imgDir=" + frameFile.getAbsolutePath());
                        try {
                            if (frameFile.exists()) {
                                frameFile.delete();
                            }
                            try (OutputStream output = new FileOutputStream(frameFile)) {
                                bitmapResult.compress(Bitmap.CompressFormat.JPEG, 100, output);
                            }
                        } catch (java.lang.Exception e) {
                            failed = true;
                            Log.d("aaaaaaaaaaa", "111111111111111");

                            e.printStackTrace();
                        }

                        if (failed || !isCurrentTheme()) {
                            break;
                        }
                        if (MyApplication.isCancelled) {
                            break;
                        }
                        // Only a frame written without failure, with the theme unchanged and no
                        // cancel, is recorded and counted toward progress.
                        app.addFrame(frameFile.getAbsolutePath());
                        publishProgress();
                        // Repeat the first and the last frame so they are shown longer
                        if (f == 0f) {
                            // Fourteen extra copies make the first step fill 15 consecutive slots
                            // in the frame list; the block below does the same for the last step.
                            int j = 0;
                            while (j < 14) {
                                if (!isCurrentTheme()) {
                                    break;
                                }
                                if (MyApplication.isCancelled) {
                                    break;
                                }
                                app.addFrame(frameFile.getAbsolutePath());
                                publishProgress();
                                j++;
                            }
                        }

                        if (f == MaskEffects.frameCount - 1) {
                            int j = 0;
                            while (j < 14) {
                                if (!isCurrentTheme()) {
                                    break;
                                }
                                if (MyApplication.isCancelled) {
                                    break;
                                }
                                app.addFrame(frameFile.getAbsolutePath());
                                publishProgress();
                                j++;
                            }
                        }
                        iLevelFrame++;
                    }
                } else {
                    Log.d("aaaaaaaaaaa", "99999999999");
                    break;
                }
            } else {
                failed = true;
                Log.d("aaaaaaaaaaa", "3333333333333");
                break;
            }
        }
        // The space broadcast was already sent, so neither result broadcast follows.
        if (outOfSpace) {
            return;
        }
        // Both outcomes clear isRendering and Glide's disk cache, set finished and stop the
        // service; only the broadcast action differs.
        if (failed) {
            Log.d("aaaaaaaaaaa 2222222", "folder=" + outputFolder);
            Intent intent = new Intent("ISlideshowMakeraction_create_image_failed_v2");
            sendBroadcast(intent);
            MyApplication.isRendering = false;
            Glide.get(this).clearDiskCache();
            finished = true;
            isCurrentTheme();
            stopSelf();
        } else {
            Log.d("aaaaaaaaaaa 111111", "folder=" + outputFolder);
            MyApplication.isRendering = false;
            Intent intent = new Intent("ISlideshowMakeraction_change_theme");
            sendBroadcast(intent);
            Glide.get(this).clearDiskCache();
            finished = true;
            isCurrentTheme();
            stopSelf();
        }
    }

    /**
     * Runs on the main thread via publishProgress; progress is dropped when no RenderListener is
     * set.
     */
    private void reportProgress(float f) {
        RenderListener renderListener = app.getRenderListener();
        if (renderListener != null) {
            renderListener.onProgress(f);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.app = MyApplication.getInstance();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both static flags are reset before any check, so pollers do not see the previous run's
        // result; fewer than three clips fail without creating a folder.
        this.themeName = intent.getStringExtra(EXTRA_SELECTED_THEME);
        this.imageList = ProjectManager.getInstance().getClips();
        finished = false;
        failed = false;
        if (this.imageList.size() < 3) {
            stopWithFailure();
            return;
        }
        // The folder is the photo folder with epoch seconds appended, and it is saved to
        // preferences as the last render folder.
        this.outputFolder = MediaUtils.getPhotoFolder(getApplicationContext()) + (System.currentTimeMillis() / 1000);
        PreferenceUtils.putString(getApplicationContext(), " pref_last_folder_render", this.outputFolder);
        Log.d("aaaaaaaaaaa", "folder=" + outputFolder);
        renderImages();
    }


    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * The name is passed to IntentService, which uses it for its worker thread.
     */
    public ImageCreatorService(String name) {
        super(name);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
