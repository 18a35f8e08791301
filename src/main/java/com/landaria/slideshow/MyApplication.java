/*
 * Process-wide state lives in static fields and in the single instance that onCreate publishes
 * through getInstance. It holds the output and screen sizes, the render flags, the growing list of
 * rendered frame paths and one slot for each of three listeners. The renderer adds frames from its
 * worker thread while the UI reads the count. reset and clearState empty the list between
 * projects.
 */
package com.landaria.slideshow;

import android.app.Application;
import android.util.DisplayMetrics;

import com.landaria.slideshow.util.AppFolders;
import com.landaria.slideshow.util.MediaUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.ProgressListener;
import app.core.RenderListener;

/**
 * The application: state shared by the editor, the frame renderer and the export services.
 */
public class MyApplication extends Application {
    /**
     * Null until onCreate runs.
     */
    private static MyApplication instance;

    public static boolean isEditMode;
    /**
     * Size of the rendered frames and of the made video. The pickers set it; a draft reopened from
     * the studio renders at the size they give on this platform.
     */
    public static int videoWidth = 1280, videoHeight = 720;
    /**
     * Pixel size of the display at process start, read from the display metrics.
     */
    public static int screenWidth, screenHeight;
    /** Set to stop a frame render; the renderer stops at its next check. */
    public static volatile boolean isCancelled;
    /** True while ImageCreatorService renders frames. */
    public static volatile boolean isRendering;
    public static boolean debugLog;

    public int limit;
    public boolean controlsHidden;

    /** Paths of the rendered frames in play order; written by the renderer's worker thread. */
    private final List<String> imagePaths = Collections.synchronizedList(new ArrayList<>());
    private RenderListener renderListener;
    private ProgressListener progressListener;
    private ExportListener exportListener;

    public interface ExportListener {
        void onExportStart();

        void onProgressChanged(int percent);

        void onExportComplete(String path);

        void onExportFailed();
    }

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // Set in Application.onCreate, which runs before any activity, so the temp folder is known
        // before any screen uses it.
        AppFolders.tempFolder = MediaUtils.getTempFolder(this);
    }

    public void addFrame(String path) {
        imagePaths.add(path);
    }

    public List<String> getImagePaths() {
        // The live list, not a copy; iterating it needs a synchronized block on the list, as
        // Collections.synchronizedList requires.
        return imagePaths;
    }

    public int getReadyCount() {
        // Frames finished so far, growing while rendering runs.
        return imagePaths.size();
    }

    /** Forgets the rendered frames. */
    public void reset() {
        imagePaths.clear();
    }

    /** Leaving a project: forgets the frames and a pending cancel. */
    public void clearState() {
        reset();
        // reset alone keeps a pending cancel; clearState also lowers the flag so the next render
        // is not stopped at its first check.
        isCancelled = false;
    }

    public RenderListener getRenderListener() {
        return renderListener;
    }

    public void setRenderListener(RenderListener renderListener) {
        // One slot each: a new listener replaces the previous one.
        this.renderListener = renderListener;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public ExportListener getExportListener() {
        return exportListener;
    }

    public void setExportListener(ExportListener exportListener) {
        this.exportListener = exportListener;
    }
}
