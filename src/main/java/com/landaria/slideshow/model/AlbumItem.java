/*
 * Groups the pictures of one folder under its id, name and path; NameComparator orders folders
 * alphabetically, ignoring case.
 */
package com.landaria.slideshow.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A folder of pictures (the image twin of Folder).
 */
public class AlbumItem {
    public long id;
    public String name;
    public String path;
    public long dateAdded;
    public List<ClipItem> images;

    /**
     * images always starts as an empty list, not null.
     */
    public AlbumItem(long id, String name, String path) {
        this.id = id;
        this.name = name;
        this.path = path;
        images = new ArrayList<>();
    }

    public static class NameComparator implements Comparator<AlbumItem> {
        @Override
        public int compare(AlbumItem o1, AlbumItem o2) {
            // Lowercases both names before comparing, so "beach" and "Beach" tie at 0; a null name
            // throws NullPointerException.
            return o1.name.toLowerCase().compareTo(o2.name.toLowerCase());
        }
    }
}
