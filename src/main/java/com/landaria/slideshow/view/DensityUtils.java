package com.landaria.slideshow.view;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * convert pixel and dp
 */

public class DensityUtils {


    /**
     * Uses the physical horizontal dpi over 160, not the display's logical density. For example,
     * 480 xdpi gives 3.0, so 16dp becomes 48px.
     */
    private static float getDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.xdpi / DisplayMetrics.DENSITY_DEFAULT ;
    }

    private DensityUtils() {

    }

    /**
     * dp convert to px
     */
    public static int dpToPx(Context context, final int dp) {
        return Math.round( getDensity(context) * dp);
    }

    /**
     * px convert to dp
     */
    public static int pxToDp(Context context, final int px) {
        return Math.round( px / getDensity(context));
    }
}
