package com.zaltatro.shortvideoapp.module.audiocollection.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a track can be played from: its URLs, best first.
 */
public class PlayEntity implements Parcelable {
    public String[] url;
    /** The served window of a partial track, in ms of the full track; null for a whole track. */
    public HashOffset hash_offset;

    public static class HashOffset {
        public int start_ms;
        public int end_ms;
    }

    public PlayEntity() {
    }

    protected PlayEntity(Parcel in) {
        url = in.createStringArray();
        if (in.readInt() == 1) {
            hash_offset = new HashOffset();
            hash_offset.start_ms = in.readInt();
            hash_offset.end_ms = in.readInt();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(url);
        dest.writeInt(hash_offset != null ? 1 : 0);
        if (hash_offset != null) {
            dest.writeInt(hash_offset.start_ms);
            dest.writeInt(hash_offset.end_ms);
        }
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
