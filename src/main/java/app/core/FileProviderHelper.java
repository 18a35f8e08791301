/*
 * Turns a file into a content uri through FileProvider, using the package name plus ".provider" as
 * the authority. The file must lie under a path that this provider shares.
 */
package app.core;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * content:// uris for the app's files, from the FileProvider declared in the manifest.
 */
public class FileProviderHelper {
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }
}
