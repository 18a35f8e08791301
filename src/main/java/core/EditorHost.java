/*
 * Declares only a nested listener for an editor's request to close.
 */
package core;

/**
 * The screen that hosts an editor.
 */
public interface EditorHost {

    interface Listener {
        void onCloseRequested();
    }
}
