/*
 * Holds one speed part's rate, time range, lower bound and selection state, read and changed
 * through its accessors.
 */
package com.landaria.slideshow.model;

/**
 * A part of a video played at another speed: its playback rate and its start and end, in ms. The
 * start may not go before minStartTime (the end of the part before it).
 */
public class SpeedItem {
    /**
     * Defaults to 1f, so a new part plays at normal rate until it is changed.
     */
    public float speed = 1f;
    private long startTime;
    private long endTime;
    private long minStartTime;
    private boolean selected;

    public long getStartTime() {
        return startTime;
    }

    /**
     * Not clamped: nothing here keeps startTime at or above minStartTime or below endTime, so
     * callers must do it.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getMinStartTime() {
        return minStartTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
