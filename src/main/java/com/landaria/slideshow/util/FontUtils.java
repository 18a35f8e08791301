/*
 * Sets a label to the platform's default bold typeface.
 */
package com.landaria.slideshow.util;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The typeface of the folder screens' labels.
 */
public class FontUtils {
    public static void applyFont(TextView textView) {
        textView.setTypeface(Typeface.DEFAULT_BOLD);
    }
}
