/*
 * Wraps one FFmpeg.execute call in an AsyncTask: the command runs in doInBackground, and
 * onPostExecute reports the result; the callback may be null.
 */
package com.landaria.slideshow.util;

import android.os.AsyncTask;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;

import core.FfmpegCallback;

/**
 * Runs one ffmpeg command off the main thread and hands the return code and the run's output to
 * the callback on the main thread.
 */
public class FfmpegTask extends AsyncTask<Void, Void, Integer> {
    private final String[] command;
    private final FfmpegCallback callback;

    public FfmpegTask(String[] command, FfmpegCallback callback) {
        this.command = command;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        return FFmpeg.execute(command);
    }

    @Override
    protected void onPostExecute(Integer returnCode) {
        if (callback != null) {
            // Read after execute has returned, so the captured output of this run is complete.
            callback.onComplete(returnCode, Config.getLastCommandOutput());
        }
    }
}
