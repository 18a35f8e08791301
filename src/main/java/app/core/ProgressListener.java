/*
 * Has one abstract method, so a lambda or method reference can implement it.
 */
package app.core;

/**
 * Progress of the slideshow export (CreateVideoService), in percent, on the main thread.
 */
public interface ProgressListener {
    void onProgress(float percent);
}
