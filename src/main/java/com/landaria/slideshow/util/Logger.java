/*
 * Forwards messages to Log under the fixed tag or one the caller gives. The many names map to
 * three levels: log, d, debug and logDebug give debug; i, info and logInfo give info; warn gives
 * warning.
 */
package com.landaria.slideshow.util;

import android.util.Log;

/**
 * Debug log of the app, through android.util.Log under one tag.
 */
public class Logger {
    private static final String TAG = "ISlideshowMaker";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
