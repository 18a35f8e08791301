/*
 * Holds a picked video's id, path, name, size and duration, and carries them across a Parcel so
 * the model can move between screens; subclasses supply setTitle. The parcel constructor and
 * writeToParcel must handle the same fields in the same order.
 */
package com.landaria.slideshow.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the video models of the pickers. An empty path means "no media entry found".
 */
public abstract class AbsModel implements Parcelable {
    private String id;
    /**
     * Starts as "" so an instance from the no-argument constructor counts as "no media entry
     * found" until a path is set.
     */
    private String path = "";
    private String name;
    private long size;
    private long duration;

    public AbsModel() {
    }

    public AbsModel(String id, String path, String name, long size, long duration) {
        this.id = id;
        this.path = path;
        this.name = name;
        this.size = size;
        this.duration = duration;
    }

    /**
     * Reads three strings, then two longs, mirroring writeToParcel; adding or moving a field in
     * only one of the two shifts every value after it.
     */
    protected AbsModel(Parcel in) {
        id = in.readString();
        path = in.readString();
        name = in.readString();
        size = in.readLong();
        duration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeLong(duration);
    }

    public abstract void setTitle(String title);

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
