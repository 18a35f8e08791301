/*
 * Holds one track's id, name, path and duration, plus the downloading and online flags the lists
 * show; every constructor chains down to the three-argument one.
 */
package com.landaria.slideshow.model;

/**
 * An audio track of the music lists: built-in, downloaded or on the device. name and title hold
 * the same text.
 */
public class MusicItem {
    public long id;
    public String title;
    public String name;
    public String path;
    public long duration;
    public boolean downloading;
    public boolean online;

    /**
     * Copies name into title so either field can be read; duration stays 0 unless a longer
     * constructor sets it.
     */
    public MusicItem(long id, String name, String path) {
        this.id = id;
        this.name = name;
        this.title = name;
        this.path = path;
    }

    public MusicItem(long id, String title, String path, long duration) {
        this(id, title, path);
        this.duration = duration;
    }

    /**
     * A device track; the artist and the album are not shown.
     */
    public MusicItem(long id, String title, String path, String artist, long duration, long albumId) {
        this(id, title, path, duration);
    }

    public String getName() {
        return name;
    }
}
