/*
 * Callbacks for a folder-creation dialog, one for each outcome: an empty name, an invalid name, a
 * created folder with its full path, or cancel.
 */
package app.core;

/**
 * Answers of CreateFolderDialog.
 */
public interface FolderDialogListener {
    void onFolderNameRequired();

    void onInvalidFolderName();

    /** path: the parent path (ending in "/") plus folderName, without a trailing "/". */
    void onFolderCreated(String folderName, String path);

    void onDialogCancel();
}
