package app.core;

import com.landaria.slideshow.model.SlideshowItem;

import java.util.List;

/**
 * Implemented by components that show a list of SlideshowItem.
 */
public interface ListUpdater {
    void setItems(List<SlideshowItem> items);
}
