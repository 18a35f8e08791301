/*
 * Describes a video by its path, title, duration, size, resolution and export type, with getPath,
 * setName and duration accessors named like those of AbsModel; instances sort newest first.
 */
package com.landaria.slideshow.model;

/**
 * A video: a device video in the pickers, or a video the app made (the studio's records).
 */
public class MediaItem extends ClipBase implements Comparable<MediaItem> {
    public long id;
    /** Content URI text of the MediaStore row (API 30 and above). */
    public String uri;
    /** Milliseconds. */
    public long dateAdded;
    public long size;
    public String resolution;
    public String durationText;
    public int exportType;
    public boolean disabled;

    public MediaItem() {
    }

    /**
     * The seven-argument constructor below calls this one, then adds id and resolution.
     */
    public MediaItem(String path, String title, long duration, long size, long dateAdded) {
        this.path = path;
        this.title = title;
        this.duration = duration;
        this.size = size;
        this.dateAdded = dateAdded;
    }

    /**
     * The int id is widened into the long field.
     */
    public MediaItem(int id, String path, String title, long duration, long size, long dateAdded, String resolution) {
        this(path, title, duration, size, dateAdded);
        this.id = id;
        this.resolution = resolution;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The name shown for the video: its title. */
    public void setName(String name) {
        this.title = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    // Newest first
    @Override
    public int compareTo(MediaItem o) {
        // Same newest-first order as ClipItem: the arguments are swapped, so the larger dateAdded
        // comes first.
        return Long.compare(o.dateAdded, dateAdded);
    }
}
