/*
 * Static helpers that keep the rating dialog's two values in one private SharedPreferences file,
 * opened from the given Context on each call. Writes use apply, so the in-memory value changes at
 * once and disk is written in the background.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

/** The rating dialog's preferences: whether to show it again, and how often it was dismissed. */
final class RatePreferences {
    private static final String PREFS = "rate_dialog";
    private static final String KEY_SHOW_DIALOG = "show_dialog";
    private static final String KEY_DISMISSALS = "dismissals";

    private RatePreferences() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static void setShowDialog(Context context, boolean show) {
        prefs(context).edit().putBoolean(KEY_SHOW_DIALOG, show).apply();
    }

    static void recordDismissal(Context context) {
        SharedPreferences prefs = prefs(context);
        // A missing key reads as 0, so the first dismissal stores 1.
        prefs.edit().putInt(KEY_DISMISSALS, prefs.getInt(KEY_DISMISSALS, 0) + 1).apply();
    }
}
