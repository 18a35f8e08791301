package app.core;

import com.landaria.slideshow.model.ItemModel;

import java.util.List;

/**
 * Implemented by components that show a list of ItemModel.
 */
public interface ListUpdater {
    void setItems(List<ItemModel> items);
}
