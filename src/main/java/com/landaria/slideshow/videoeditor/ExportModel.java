package com.landaria.slideshow.videoeditor;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * Describes one export job and is passed between components as a Parcelable.
 */
public class ExportModel implements Parcelable {
    public String videoPreviewPath;
    public String exportPath;
    public String[] command;
    public int exportType = 0;
    public long totalDuration;
    public String exportTempPath;

    @Override
    public String toString() {
        return "ExportModel exportPath=" + exportPath + "\nvideoPreview=" + videoPreviewPath + "\ncommand="+Arrays.toString(command) +
                    "\ntotalDuration=" + totalDuration + "\ntypeExport=" + typeName(exportType) + "exportTempPath0=" + exportTempPath;
    }

    /**
     * Codes stored in exportType. typeName maps TRIM, MERGE and SPEED to labels and returns null
     * for OTHER or any other code.
     */
    public interface ExportType {
        int TRIM = 0;
        int MERGE = 1;
        int SPEED = 2;
        int OTHER = 3;
    }

    public ExportModel(String videoPreviewPath, String exportPath, long totalDuration, String[] command, int exportType,String exportTempPath) {
        this.videoPreviewPath = videoPreviewPath;
        this.exportPath = exportPath;
        this.command = command;
        this.exportType = exportType;
        this.totalDuration=totalDuration;
        this.exportTempPath=exportTempPath;
    }

    public String typeName(int type){
        switch (type){
            case 0: return "trim";
            case 1: return "merge";
            case 2: return "speed";
            default: return null;
        }
    }

    /**
     * Return a bitmask indicating the set of special object types marshaled
     * by this Parcelable object instance. Values may be combined together
     * with bitwise or to indicate multiple kinds of objects. Currently only
     * {@link #CONTENTS_FILE_DESCRIPTOR} is supported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param parcel The Parcel in which the object should be written.
     * @param i       Additional flags about how the object should be written.
     *                May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order here must match the read order in the Parcel constructor. Reordering
        // only one side shifts every field read after that point.
        parcel.writeString(videoPreviewPath);
        parcel.writeString(exportPath);
        parcel.writeStringArray(command);
        parcel.writeInt(exportType);
        parcel.writeLong(totalDuration);
        parcel.writeString(exportTempPath);
    }

    public static final Creator<ExportModel> CREATOR = new Creator<ExportModel>() {
        @Override
        public ExportModel createFromParcel(Parcel in) {
            return new ExportModel(in);
        }

        @Override
        public ExportModel[] newArray(int size) {
            return new ExportModel[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel writes them: the three strings around the command
     * array, the type, and the duration.
     */
    protected ExportModel(Parcel in) {
        videoPreviewPath = in.readString();
        exportPath = in.readString();
        command = in.createStringArray();
        exportType = in.readInt();
        totalDuration=in.readLong();
        exportTempPath=in.readString();
    }
}
