/*
 * Reads and writes single values in one private SharedPreferences file. Its typed getters and
 * putters are used directly and by AppPreferences, and named helpers cover the export's cancel
 * flag and the chosen output folder.
 */
package com.landaria.slideshow.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in one SharedPreferences file. Absent values read as false, 0 or null.
 */
public class PreferenceUtils {
    private static final String PREFS_NAME = "slideshow_prefs";
    private static final String KEY_CANCEL_CREATE = "key_cancel_create_video";
    private static final String KEY_SELECTED_PATH = "key_selected_path";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable by this app only; the instance is fetched on each
        // call rather than cached.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** A null value removes the key. */
    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** The folder chosen for the made videos. */
    public static void saveSelectedPath(Context context, String path) {
        putString(context, KEY_SELECTED_PATH, path);
    }

    /** Whether the running slideshow export was cancelled. */
    public static boolean isCancelled(Context context) {
        return getBoolean(context, KEY_CANCEL_CREATE);
    }

    public static void setCancelled(Context context, boolean cancelled) {
        // The flag persists until it is set false again, so it must be cleared before a new
        // export, or that export reads as cancelled.
        putBoolean(context, KEY_CANCEL_CREATE, cancelled);
    }
}
