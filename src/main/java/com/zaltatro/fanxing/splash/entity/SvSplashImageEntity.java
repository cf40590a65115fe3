package com.zaltatro.fanxing.splash.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One splash (or banner) image from the server: the picture for normal and tall screens, the
 * time span it may show in, and where a click leads (jumpJson, built from action_type).
 */
public class SvSplashImageEntity implements Parcelable, com.zaltatro.shortvideo.common.d.a.ImageMarker {
    public long action_id;
    public int action_type;
    public String img;
    /** The picture for tall (18:9 and longer) screens. */
    public String img_x;
    public long start;
    public long end;
    /** Where the downloaded picture lies; set when the cache is read. */
    public String localFilePath;
    public String jumpJson;

    protected SvSplashImageEntity(Parcel parcel) {
        action_id = parcel.readLong();
        action_type = parcel.readInt();
        img = parcel.readString();
        img_x = parcel.readString();
        start = parcel.readLong();
        end = parcel.readLong();
        localFilePath = parcel.readString();
        jumpJson = parcel.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(action_id);
        dest.writeInt(action_type);
        dest.writeString(img);
        dest.writeString(img_x);
        dest.writeLong(start);
        dest.writeLong(end);
        dest.writeString(localFilePath);
        dest.writeString(jumpJson);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SvSplashImageEntity> CREATOR = new Creator<SvSplashImageEntity>() {
        @Override
        public SvSplashImageEntity createFromParcel(Parcel in) {
            return new SvSplashImageEntity(in);
        }

        @Override
        public SvSplashImageEntity[] newArray(int size) {
            return new SvSplashImageEntity[size];
        }
    };
}
