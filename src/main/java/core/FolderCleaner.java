/*
 * Walks the tree depth-first and empties each subfolder before deleting it, since File.delete
 * fails on a non-empty directory; failed deletions are ignored.
 */
package core;

import java.io.File;

/**
 * Empties a working folder (the temp folder of a finished render).
 */
public class FolderCleaner {
    /** Deletes everything inside path, keeping the folder; a null or missing path does nothing. */
    public static void clearFolder(String path) {
        if (path == null) return;
        File[] files = new File(path).listFiles();
        if (files == null) return;
        for (File file : files) {
            if (file.isDirectory()) clearFolder(file.getPath());
            file.delete();
        }
    }
}
