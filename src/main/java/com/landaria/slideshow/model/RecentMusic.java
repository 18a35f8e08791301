/*
 * Holds the chosen track's name, path and duration for the editor and the player.
 */
package com.landaria.slideshow.model;

/**
 * The music track of the slideshow (a device file or a cut of one). name and title hold the same
 * text.
 */
public class RecentMusic {
    public String name;
    public String title;
    public String path;
    public long duration;

    /**
     * Sets title to the same text as name; the four-argument constructor delegates here.
     */
    public RecentMusic(String name, String path, long duration) {
        this.name = name;
        this.title = name;
        this.path = path;
        this.duration = duration;
    }

    /**
     * startTime: where the track starts playing, in ms (the callers pass 0).
     */
    public RecentMusic(String name, String path, long startTime, long duration) {
        this(name, path, duration);
    }
}
