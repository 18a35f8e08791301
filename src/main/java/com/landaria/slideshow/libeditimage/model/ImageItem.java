package com.landaria.slideshow.libeditimage.model;

/**
 * An edited image entry (only used as the element type of the editor's unused list).
 */
public class ImageItem {
}
