/*
 * Same single-method shape as ProgressListener, but a separate type for the rendering stage.
 */
package app.core;

/**
 * Progress of the frame rendering (ImageCreatorService), in percent, on the main thread.
 */
public interface RenderListener {
    void onProgress(float percent);
}
