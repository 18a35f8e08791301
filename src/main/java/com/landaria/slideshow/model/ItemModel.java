package com.landaria.slideshow.model;

/**
 * An item of a list shown by a ListUpdater.
 */
public class ItemModel {
}
