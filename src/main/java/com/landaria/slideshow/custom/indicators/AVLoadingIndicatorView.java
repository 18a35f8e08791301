/*
 * A plain ProgressBar under its own type, adding only the constructors for code and for layout
 * inflation; it draws and behaves exactly like its parent.
 */
package com.landaria.slideshow.custom.indicators;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** The spinning "loading" indicator of the waiting dialog. */
public class AVLoadingIndicatorView extends ProgressBar {
    public AVLoadingIndicatorView(Context context) {
        super(context);
    }

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
