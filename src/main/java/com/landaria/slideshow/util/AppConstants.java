package com.landaria.slideshow.util;

import android.os.Environment;

/**
 * Paths the folder chooser starts from.
 */
public class AppConstants {
    /** Root of the external storage, without a trailing "/". */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
}
