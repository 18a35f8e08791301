/*
 * Describes a video found on the device: the base AbsModel fields plus a title, date added,
 * selection flag and thumbnail path. It sorts newest first. As a Parcelable it writes the base
 * fields first and then its own four in a fixed order, which the Parcel constructor reads back in
 * the same order.
 */
package com.landaria.slideshow.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class VideoModel extends AbsModel implements Comparable<VideoModel> {
    private long dateAdded;
    private String title;
    private boolean selected;
    private String thumbnailPath;
    public VideoModel() {
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getTitle() {
        return title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The parameters come in the order the MediaStore readers pass them; the title is also the
     * name. The resolution is not kept.
     */
    public VideoModel(String id, String title, long duration, String path,
                      String resolution, long size, long dateAdded) {
        super(id, path, title, size, duration);
        this.title = title;
        this.dateAdded = dateAdded;
    }

    // Newest first, compared at second precision
    @Override
    public int compareTo(@NonNull VideoModel o) {
        // Each date is divided by 1000 before subtracting, so dates within the same second compare
        // equal. For example, this = 5,000,900 and o = 5,001,100 give 5001 - 5000 = 1, which
        // places this after the later o.
        return (int) (o.dateAdded / 1000 - this.dateAdded / 1000);
    }

    /** The key the search list hands back: the path. */
    public String getKey() {
        return getPath();
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.title);
        // The boolean is written as one byte, 1 for true; the reader treats any nonzero byte as
        // true.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeLong(this.dateAdded);
        dest.writeString(this.thumbnailPath);
    }

    protected VideoModel(Parcel in) {
        // Reads must follow exactly the order writeToParcel used, after the base fields, or values
        // land in the wrong fields.
        super(in);
        this.title = in.readString();
        this.selected = in.readByte() != 0;
        this.dateAdded = in.readLong();
        this.thumbnailPath = in.readString();
    }

    /**
     * Android rebuilds VideoModel instances from a Parcel through this static CREATOR field.
     */
    public static final Parcelable.Creator<VideoModel> CREATOR = new Parcelable.Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel source) {
            return new VideoModel(source);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };
}
