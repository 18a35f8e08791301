/*
 * Wraps PreferenceUtils in a lazily made singleton that picks the storage call from the runtime
 * type of the value.
 */
package com.landaria.slideshow.util;

import android.content.Context;

/**
 * Stores a value of any of the preference types under a key (the same file as PreferenceUtils).
 */
public class AppPreferences {
    private static AppPreferences instance;
    private final Context context;

    private AppPreferences(Context context) {
        // Keeps the application context, so the long-lived instance holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) instance = new AppPreferences(context);
        return instance;
    }

    public void putValue(String key, Object value) {
        if (value instanceof Boolean) {
            PreferenceUtils.putBoolean(context, key, (Boolean) value);
        } else if (value instanceof Integer) {
            PreferenceUtils.putInt(context, key, (Integer) value);
        } else {
            // Any other type is stored as its text, so 5L becomes "5"; null goes to putString as
            // null.
            PreferenceUtils.putString(context, key, value == null ? null : value.toString());
        }
    }
}
