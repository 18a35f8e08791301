/*
 * An immutable pair of a menu title and a drawable resource id, one per entry of the photo
 * editor's tool menu; nothing here checks the id.
 */
package com.landaria.slideshow.libeditimage.model;

import androidx.annotation.DrawableRes;

/**
 * An entry of the photo editor's tool menu.
 */
public class MenuItem {
    private final String title;
    private final int icon;

    public MenuItem(String title, @DrawableRes int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
