package com.landaria.slideshow.view;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * convert pixel and dp
 */

public class DensityUtils {


    /**
     * The display's logical density, the system's own dp scale. For example, 480 dpi gives 3.0,
     * so 16dp becomes 48px.
     */
    private static float getDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.density;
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
