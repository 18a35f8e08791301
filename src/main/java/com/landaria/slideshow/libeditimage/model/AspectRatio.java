/*
 * An immutable value for one crop ratio. Width and height are kept exactly as given, not reduced.
 * A zero in either one marks a free crop with no fixed ratio.
 */
package com.landaria.slideshow.libeditimage.model;

/**
 * A crop ratio: width:height, shown under a group ("Default", "Ins", "Fb", "Ratio"). Zero sizes mean a free crop.
 */
public class AspectRatio {
    private final String group;
    private final String label;
    private final float width;
    private final float height;

    public AspectRatio(String group, String label, float width, float height) {
        this.group = group;
        this.label = label;
        this.width = width;
        this.height = height;
    }

    public String getGroup() {
        return group;
    }

    public String getLabel() {
        return label;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean isFree() {
        // A zero on either side is enough: 0:1 is free, while 1:1 is a square.
        return width == 0 || height == 0;
    }
}
