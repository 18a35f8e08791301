/*
 * Reads and writes the per-photo duration, stored as whole milliseconds under one settings key,
 * through one shared instance.
 */
package app.core;

import android.content.Context;

import com.landaria.slideshow.util.PreferenceUtils;

/**
 * Seconds each photo stays on screen in the slideshow (the preview ticks and the export rate
 * follow it). Kept in the app's settings; 3 s until set.
 */
public class DurationManager {
    public static final float DEFAULT_SECONDS = 3.0f;
    private static final String KEY_SECONDS_PER_PHOTO_MS = "key_seconds_per_photo_ms";
    private static DurationManager instance;

    public static synchronized DurationManager getInstance() {
        if (instance == null) instance = new DurationManager();
        return instance;
    }

    public float getSecondsPerPhoto(Context context) {
        int ms = PreferenceUtils.getInt(context, KEY_SECONDS_PER_PHOTO_MS);
        // A stored 2500 reads back as 2.5 s; any stored value of 0 or below, including a duration
        // that rounded to 0 ms, reads back as 3 s.
        return ms <= 0 ? DEFAULT_SECONDS : ms / 1000f;
    }

    public void setSecondsPerPhoto(float seconds, Context context) {
        // Rounds to the nearest millisecond: 1.25 s is kept as 1250, while 0.0004 s becomes 0 and
        // later reads back as the default.
        PreferenceUtils.putInt(context, KEY_SECONDS_PER_PHOTO_MS, Math.round(seconds * 1000));
    }

    public void reset(Context context) {
        setSecondsPerPhoto(DEFAULT_SECONDS, context);
    }
}
