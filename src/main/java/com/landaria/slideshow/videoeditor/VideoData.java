package com.landaria.slideshow.videoeditor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A section of the file at path between startTime and endTime. For example, 1000 to 4500 gives
 * getDuration 3500, and the result is negative if the bounds are swapped.
 */
public class VideoData implements Parcelable{
    public String path;
    public long startTime;
    public long endTime;

    public VideoData(String path, long startTime, long endTime) {
        this.path = path;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getDuration(){
        return  endTime - startTime;
    }

    /**
     * Describe the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of {@link #writeToParcel(Parcel, int)},
     * the return value of this method must include the
     * {@link #CONTENTS_FILE_DESCRIPTOR} bit.
     *
     * @return a bitmask indicating the set of special object types marshaled
     * by this Parcelable object instance.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes path, then startTime, then endTime. The Parcel constructor reads them in this
        // exact order.
        dest.writeString(path);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    protected VideoData(Parcel in) {
        path = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
    }

    public static final Creator<VideoData> CREATOR = new Creator<VideoData>() {
        @Override
        public VideoData createFromParcel(Parcel in) {
            return new VideoData(in);
        }

        @Override
        public VideoData[] newArray(int size) {
            return new VideoData[size];
        }
    };
}
