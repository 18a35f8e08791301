/*
 * Keeps one bitmap and its edited flag in static fields, so each put replaces the previous pair.
 */
package core;

import android.graphics.Bitmap;

/**
 * Holds the last decoded source bitmap of the photo editor.
 */
public class BitmapCache {
    private static Bitmap bitmap;
    private static boolean edited;

    public static void put(Bitmap b, boolean isEdited) {
        bitmap = b;
        edited = isEdited;
    }
}
