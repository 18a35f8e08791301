/*
 * Describes one picture by its id, name, URI, timestamps, size and selection count, and sorts
 * newest first by dateAdded.
 */
package com.landaria.slideshow.model;

/**
 * A picture: an entry of the picker grid, a clip of the slideshow project, or a photo the editor
 * saved. The same instance may stand several times in a selection; selectCount counts them.
 */
public class ClipItem extends ClipBase implements Comparable<ClipItem> {
    public long id;
    public String name;
    public String uri;
    /** Milliseconds. */
    public long dateAdded;
    /** Seconds (written by the photo editor). */
    public long time;
    public long size;
    public int selectCount;
    public boolean isExcluded;
    public boolean isPlaceholder;

    public ClipItem() {
    }

    public ClipItem(int id, String path) {
        this.id = id;
        this.path = path;
    }

    // Newest first
    @Override
    public int compareTo(ClipItem o) {
        // The arguments are swapped, so a later date sorts first: dateAdded 2000 against 1000
        // gives compare(1000, 2000) = -1. Long.compare also avoids the overflow that subtracting
        // could cause.
        return Long.compare(o.dateAdded, dateAdded);
    }
}
