package com.zaltatro.shortvideoapp.module.audiocollection.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a track can be played from: its URLs, best first.
 */
public class PlayEntity implements Parcelable {
    public String[] url;

    public PlayEntity() {
    }

    protected PlayEntity(Parcel in) {
        url = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlayEntity> CREATOR = new Creator<PlayEntity>() {
        @Override
        public PlayEntity createFromParcel(Parcel in) {
            return new PlayEntity(in);
        }

        @Override
        public PlayEntity[] newArray(int size) {
            return new PlayEntity[size];
        }
    };
}
