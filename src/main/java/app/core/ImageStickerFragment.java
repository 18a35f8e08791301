/*
 * Holds ImageStickerListener and cannot be instantiated. A sticker row uses the listener to ask
 * for its sticker to be removed, passing the item and its row position.
 */
package app.core;

import com.landaria.slideshow.model.SlideItem;

/**
 * Holds the callback of the image-sticker list rows (the sticker tab's list).
 */
public final class ImageStickerFragment {
    private ImageStickerFragment() {
    }

    public interface ImageStickerListener {
        /** The row's delete button: the sticker is to be taken off the slideshow. */
        void onImageStickerDeleted(SlideItem item, int position);
    }
}
