/*
 * Declares only a nested callback that asks for the folder picker to open.
 */
package core;

/**
 * Screens that let the user choose the folder their output goes to.
 */
public interface FolderPicker {

    interface Callback {
        void openFolderPicker();
    }
}
