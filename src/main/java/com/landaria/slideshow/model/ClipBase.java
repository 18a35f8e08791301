/*
 * Holds the path, title, duration and selected flag that ClipItem and MediaItem both inherit.
 */
package com.landaria.slideshow.model;

/**
 * Fields shared by the picture clips and the recorded videos that the studio lists.
 */
public class ClipBase {
    public String path;
    public String title;
    public long duration;
    public boolean selected;
}
