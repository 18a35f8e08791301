package app.core;

/**
 * Answers of CreateFolderDialog2.
 */
public interface FolderDialogListener {
    void onFolderNameRequired();

    void onInvalidFolderName();

    /** path: the parent path (ending in "/") plus folderName, without a trailing "/". */
    void onFolderCreated(String folderName, String path);

    void onDialogCancel();
}
