/*
 * Holds a named option at a list position, with flags for whether it is hidden and whether it is
 * selected.
 */
package com.landaria.slideshow.model;

public class SlideOption {
    public String name;
    public int position;
    public boolean hidden;
    public boolean selected;

    public SlideOption(String name, int position, boolean hidden, boolean selected) {
        this.name = name;
        this.position = position;
        this.hidden = hidden;
        this.selected = selected;
    }

    /**
     * Shorthand for an option that is always shown.
     */
    public SlideOption(String name, int position, boolean selected) {
        this.name = name;
        this.position = position;
        this.hidden = false;
        this.selected = selected;
    }
}
