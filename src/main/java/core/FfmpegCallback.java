/*
 * A single-method callback that can be written as a lambda for a run's result.
 */
package core;

/**
 * Hears how one ffmpeg run ended: its return code (0 success, 255 cancelled) and the run's output.
 */
public interface FfmpegCallback {
    void onComplete(int returnCode, String output);
}
