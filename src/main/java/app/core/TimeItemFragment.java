/*
 * Only a namespace for the listener that a text row's time label calls; the private constructor
 * keeps it from being instantiated.
 */
package app.core;

import com.landaria.slideshow.model.SlideItem;

/**
 * Holds the callback of the time label of the text list rows (the text tab's list).
 */
public final class TimeItemFragment {
    private TimeItemFragment() {
    }

    public interface TimeItemListener {
        /** index: the text's StickerManager index; the preview jumps to its start. */
        void onItemTimeSelected(int index, SlideItem item);
    }
}
