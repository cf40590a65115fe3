/*
 * Holds the metadata recorded for one picked material: its file type, coordinates, street and city
 * names, a date, a rotation degree, pixel width and height, and a flag telling whether location
 * data exists. It is Parcelable, for passing between Android components, and Serializable. The
 * Parcel constructor reads the fields back in exactly the order that writeToParcel writes them.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.select.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

import java.io.Serializable;

public class MaterialLocationInfo implements Parcelable, ImageMarker, Serializable {

    public int fileType;
    public double latitudeValue = 0;
    public double longitudeValue = 0;
    public String streetName;
    public String cityName;
    public long date = 0;

    public int degree;
    public int width;
    public int height;
    public boolean hasLocationInfo;

    public MaterialLocationInfo() {
    }

    /**
     * Rebuilds an instance from a Parcel; each read must match the type and position of the write
     * in writeToParcel, or every later field is shifted and misread.
     */
    protected MaterialLocationInfo(Parcel in) {
        fileType = in.readInt();
        latitudeValue = in.readDouble();
        longitudeValue = in.readDouble();
        streetName = in.readString();
        cityName = in.readString();
        date = in.readLong();
        degree = in.readInt();
        width = in.readInt();
        height = in.readInt();
        // Any nonzero byte reads as true, which mirrors the 1 or 0 written below.
        hasLocationInfo = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fileType);
        dest.writeDouble(latitudeValue);
        dest.writeDouble(longitudeValue);
        dest.writeString(streetName);
        dest.writeString(cityName);
        dest.writeLong(date);
        dest.writeInt(degree);
        dest.writeInt(width);
        dest.writeInt(height);
        // Parcel has no boolean writer used here, so the flag travels as a byte: 1 for true, 0 for
        // false.
        dest.writeByte((byte) (hasLocationInfo ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable unmarshalling looks up this static CREATOR field, which hands the Parcel to the
     * protected constructor.
     */
    public static final Creator<MaterialLocationInfo> CREATOR = new Creator<MaterialLocationInfo>() {
        @Override
        public MaterialLocationInfo createFromParcel(Parcel in) {
            return new MaterialLocationInfo(in);
        }

        @Override
        public MaterialLocationInfo[] newArray(int size) {
            return new MaterialLocationInfo[size];
        }
    };
}
