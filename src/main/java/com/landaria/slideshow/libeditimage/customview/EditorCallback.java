/*
 * A marker type for editor tool panels, with a nested listener for the host. The host hears when a
 * panel is toggled, added, removed, updated, shown or closed, and each call passes the panel as an
 * EditorCallback.
 */
package com.landaria.slideshow.libeditimage.customview;

/**
 * An editor tool panel, and the host side that hears about tool panels.
 */
public interface EditorCallback {

    interface Tool {
        void onToolToggled(EditorCallback owner, boolean visible);

        void onToolAdded(EditorCallback tool);

        void onToolRemoved(EditorCallback tool);

        void onToolUpdated(EditorCallback tool);

        void onToolShown(EditorCallback tool);

        void onToolClosed(EditorCallback tool);
    }
}
