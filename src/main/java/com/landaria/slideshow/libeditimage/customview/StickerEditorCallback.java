package com.landaria.slideshow.libeditimage.customview;

/**
 * The sticker editor's tool panel.
 */
public interface StickerEditorCallback extends EditorCallback {
}
