package com.landaria.slideshow.util;

import android.os.Environment;

/**
 * Paths the folder chooser starts from, and the permission that guards the app's own broadcasts.
 */
public class AppConstants {
    /** Root of the external storage, without a trailing "/". */
    public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /** Signature permission (declared in the manifest) that the app's own receivers ask of the sender below API 33. */
    public static final String BROADCAST_PERMISSION = "com.landaria.slideshow.videomaker.videoeditor.permission.APP_BROADCAST";
}
