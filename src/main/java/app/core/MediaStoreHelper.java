/*
 * Builds a MediaStore video row from the file's name, the mime type and the relative folder, marks
 * it pending and inserts it into external storage.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Adds a pending video row to the MediaStore (API 29 and above) for a file that is still being
 * written; the caller copies the file into the returned URI and then clears IS_PENDING.
 */
public class MediaStoreHelper {

    public static Uri insertMedia(Context context, File file, String relativePath, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Video.Media.RELATIVE_PATH, relativePath);
        // While IS_PENDING is 1 the item stays hidden from other apps; it must be set to 0 after
        // the bytes are written, or the video never appears.
        values.put(MediaStore.Video.Media.IS_PENDING, 1);
        // Returns the new row's uri, or null when the insert fails, so callers must check it
        // before writing.
        return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}
