/*
 * Carries a server page of opuses between screens as a Parcelable; the parcel holds a byte for
 * hasNext followed by the typed list.
 */
package com.zaltatro.shortvideoapp.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.List;

/**
 * One page of opuses as the server sends it, and whether another page follows.
 */
public class OpusListEntity implements ImageMarker, Parcelable {
    private boolean hasNext;
    private List<OpusInfo> list;

    public boolean isHasNext() {
        return hasNext;
    }

    public List<OpusInfo> getList() {
        return list;
    }

    /**
     * Reads in the same order writeToParcel writes; a list written as null comes back null.
     */
    protected OpusListEntity(Parcel in) {
        hasNext = in.readByte() != 0;
        list = in.createTypedArrayList(OpusInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean travels as a byte, 1 for true and 0 for false.
        dest.writeByte((byte) (hasNext ? 1 : 0));
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried.
        return 0;
    }

    public static final Creator<OpusListEntity> CREATOR = new Creator<OpusListEntity>() {
        @Override
        public OpusListEntity createFromParcel(Parcel in) {
            return new OpusListEntity(in);
        }

        @Override
        public OpusListEntity[] newArray(int size) {
            return new OpusListEntity[size];
        }
    };
}
