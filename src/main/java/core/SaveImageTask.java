/*
 * Saves a bitmap as a JPEG off the main thread, registers it with MediaStore and reports the
 * outcome back on the main thread. doInBackground picks a free file name and compresses at quality
 * 100. It then builds the MediaStore row; on Android 10 and later it copies the file to the row's
 * uri and keeps only the shared copy. It leaves title and uri in fields that onPostExecute reads
 * afterwards, so the listener gets all three together; it must be set before the task finishes to
 * hear about a success.
 */
package core;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.landaria.slideshow.util.AppFolders;
import com.landaria.slideshow.util.MediaUtils;
import com.landaria.slideshow.util.PathUtils;
import com.landaria.slideshow.videomaker.videoeditor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * Writes the edited picture as a JPEG named by MediaUtils.generateImageName into the photo folder,
 * records it in MediaStore (on Q and later moved into the shared Pictures folder), and reports path, title and MediaStore uri on the main thread (only on
 * success; a failure shows a message).
 */
public class SaveImageTask extends AsyncTask<Void, Void, String> {
    /**
     * Held weakly so a pending task does not keep a closed activity alive; onPostExecute checks it
     * before touching any UI.
     */
    private final WeakReference<Activity> activityRef;
    /**
     * The application context outlives the activity, so the background work can still use it after
     * the activity is gone.
     */
    private final Context context;
    private final Bitmap bitmap;
    private final int mode;
    private Listener listener;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs the two in that order,
     * so the main thread sees the final values.
     */
    private String title;
    private Uri uri;

    public SaveImageTask(Activity activity, Bitmap bitmap, int mode) {
        this.activityRef = new WeakReference<>(activity);
        this.context = activity.getApplicationContext();
        this.bitmap = bitmap;
        this.mode = mode;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Returns the saved file's absolute path, or null when nothing could be written; the null is
     * what makes onPostExecute show the failure toast.
     */
    @Override
    protected String doInBackground(Void... voids) {
        File dir = new File(MediaUtils.getPhotoFolder(context));
        String name = MediaUtils.generateImageName();
        title = name;
        File file = new File(dir, title + ".jpg");
        // Appends an increasing suffix until the name is free, for example "Image" taken and
        // "Image_1" taken gives "Image_2"; title follows the name actually used.
        for (int i = 1; file.exists(); i++) {
            title = name + "_" + i;
            file = new File(dir, title + ".jpg");
        }
        // The stream is closed by try-with-resources before file.length() is read below, so SIZE
        // is the complete file length.
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) return null;
        } catch (Exception e) {
            e.printStackTrace();
            // An exception while writing removes the partial file, so no broken JPEG remains in
            // the photo folder.
            file.delete();
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.SIZE, file.length());
        // MediaStore date columns hold seconds, hence the division of the millisecond clock by
        // 1000.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        // From Q on the photo folder is app-private and MediaStore takes no file path: the row gets
        // a copy in Pictures/<app folder>, as the video export does in DCIM, and that copy is the
        // one file kept, so the path reported names the picture the uri names.
        if (MediaUtils.isAboveAndroid10()) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + AppFolders.APP_FOLDER_NAME);
        } else {
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        }
        try {
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // When the copy into the new row fails, the row is deleted and uri left null. The
            // private file's path is still returned, so the listener sees a path with a null uri.
            if (uri != null && MediaUtils.isAboveAndroid10() && !MediaUtils.copyFileToUri(context, uri, file)) {
                context.getContentResolver().delete(uri, null, null);
                uri = null;
            } else if (uri != null && MediaUtils.isAboveAndroid10()) {
                // If the row's path cannot be resolved, the private file is kept and its path is
                // the one reported.
                String shared = PathUtils.getPathFromUri(context, uri);
                if (shared != null) {
                    file.delete();
                    file = new File(shared);
                }
            }
        } catch (Exception e) {
            // A failed insert or copy does not fail the task: the path is still returned and uri
            // may be null.
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    @Override
    protected void onPostExecute(String path) {
        Activity activity = activityRef.get();
        // Nothing is shown for an activity that is gone or finishing, so neither a toast nor a
        // listener call reaches a dead screen.
        if (activity == null || activity.isFinishing()) return;
        if (path == null) {
            Toast.makeText(activity, R.string.photo_save_failed, Toast.LENGTH_SHORT).show();
        } else if (listener != null) {
            listener.onSaveFinished(path, title, uri);
        }
    }

    public interface Listener {
        void onSaveFinished(String path, String title, Uri uri);
    }
}
