/*
 * Reports the free and total bytes for a path, and collects the roots of the mounted volumes from
 * the app's external files directories.
 */
package com.landaria.slideshow.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * Space and roots of the external storage.
 */
public class StorageUtils {

    /** Bytes free for the app on the external storage. */
    public static long getAvailableSpace() {
        return getAvailableSpace(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public static long getAvailableSpace(String path) {
        // Java returns 0 when the path names no partition, such as a missing directory.
        return new File(path).getUsableSpace();
    }

    public static long getTotalSpace(String path) {
        return new File(path).getTotalSpace();
    }

    /**
     * The roots of the mounted storage volumes, the primary one first. Each root is the part of an
     * app-specific external files directory before "/Android/".
     */
    public static ArrayList<String> getStoragePaths(Context context) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        for (File dir : context.getExternalFilesDirs(null)) {
            // Entries are null for volumes that are not available.
            if (dir == null) continue;
            String path = dir.getAbsolutePath();
            int index = path.indexOf("/Android/");
            // Cutting at "/Android/" turns "/storage/sdcard1/Android/data/x/files" into
            // "/storage/sdcard1"; contains skips a root already listed, such as the primary one,
            // and index > 0 skips paths lacking "/Android/".
            if (index > 0 && !paths.contains(path.substring(0, index))) {
                paths.add(path.substring(0, index));
            }
        }
        return paths;
    }
}
