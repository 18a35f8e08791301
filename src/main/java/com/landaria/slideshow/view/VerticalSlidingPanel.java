/*
 * Declares the listener interface for the panel's state changes.
 */
package com.landaria.slideshow.view;

import android.view.View;

/**
 * The sliding panel of the picker screens; only its state callbacks are used.
 */
public class VerticalSlidingPanel {

    /**
     * Every method has an empty default body, so a listener overrides only the states it reacts
     * to.
     */
    public interface PanelStateListener {
        default void onPanelSlide(View panel, float slideOffset) {
        }

        default void onPanelOpened(View panel) {
        }

        default void onPanelClosed(View panel) {
        }

        default void onPanelCollapsed(View panel) {
        }

        default void onPanelExpanded(View panel) {
        }

        default void onPanelAnchored(View panel) {
        }

        default void onPanelHidden(View panel) {
        }
    }
}
