/*
 * Set the folder with withFolder before execute. doInBackground then deletes depth-first, children
 * before their parent, since a non-empty directory can't be deleted.
 */
package core;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a folder of rendered frames, with everything in it, off the main thread.
 */
public class FolderDeleteTask extends AsyncTask<Void, Void, Void> {
    private String folder;

    public FolderDeleteTask withFolder(String folder) {
        this.folder = folder;
        return this;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (folder != null) delete(new File(folder));
        return null;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) delete(child);
        }
        // Failed deletions are ignored; a plain file simply has no children.
        file.delete();
    }
}
