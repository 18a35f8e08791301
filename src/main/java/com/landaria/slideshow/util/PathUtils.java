/*
 * Resolves a picked file to a disk path, either by parsing the path text of a document Uri or by
 * asking the content provider for its _data column.
 */
package com.landaria.slideshow.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Turns the path or Uri of a picked file into the path of a file on disk.
 */
public class PathUtils {

    /**
     * Maps the path part of a picked Uri to an existing file: an existing absolute path stays as
     * it is, "/document/raw:/x" gives "/x", "/document/primary:Music/a.mp3" gives
     * "&lt;external storage&gt;/Music/a.mp3", and "/external_files/x" gives "&lt;external storage&gt;/x".
     * Returns "" when no existing file matches.
     */
    public static String getRealPath(String uriPath) {
        if (uriPath == null) return "";
        String candidate = uriPath;
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Order matters: "raw:" is tested first, then "primary:", then the "/external_files/"
        // prefix; each keeps the text after the first match.
        if (uriPath.contains("raw:")) {
            candidate = uriPath.substring(uriPath.indexOf("raw:") + 4);
        } else if (uriPath.contains("primary:")) {
            candidate = root + "/" + uriPath.substring(uriPath.indexOf("primary:") + 8);
        } else if (uriPath.startsWith("/external_files/")) {
            // Drops "/external_files" but keeps the following "/", so the root, which has no
            // trailing slash, joins cleanly.
            candidate = root + uriPath.substring("/external_files".length());
        }
        // isFile also rejects directories, so a folder path gives "" too.
        return new File(candidate).isFile() ? candidate : "";
    }

    /**
     * The file path of a content Uri from its _data column, the path of a file Uri, or null.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // A file Uri already carries the path, so no query is made.
        if ("file".equalsIgnoreCase(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // A provider without a _data column gives index -1, and the method falls through
                // to null; only the first row is read.
                if (column != -1) return cursor.getString(column);
            }
        } catch (Exception e) {
            // Query failures such as a denied permission are caught, so the caller gets null
            // rather than an exception.
            e.printStackTrace();
        }
        return null;
    }
}
