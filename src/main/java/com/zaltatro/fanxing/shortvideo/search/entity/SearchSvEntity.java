/*
 * Extends a player opus record with a list of position data. Each PosInfo pairs a string field
 * with a list of PosEntity start and end integer pairs. Both nested types are Parcelable:
 * writeToParcel and the Parcel constructor must handle fields in the same order, and each CREATOR
 * rebuilds instances through the protected constructor.
 */
package com.zaltatro.fanxing.shortvideo.search.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

import java.util.List;

public class SearchSvEntity extends OpusInfo {
    public List<PosInfo> pos;


    public static class PosInfo implements Parcelable, ImageMarker {
        public String filed;
        public List<PosEntity> pos;

        protected PosInfo(Parcel in) {
            filed = in.readString();
            // createTypedArrayList pairs with writeTypedList below; a null list written there
            // reads back as null, not as an empty list.
            pos = in.createTypedArrayList(PosEntity.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(filed);
            // Writes each nested element with its own writeToParcel, so PosEntity's layout becomes
            // part of this parcel.
            dest.writeTypedList(pos);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PosInfo> CREATOR = new Creator<PosInfo>() {
            @Override
            public PosInfo createFromParcel(Parcel in) {
                return new PosInfo(in);
            }

            @Override
            public PosInfo[] newArray(int size) {
                return new PosInfo[size];
            }
        };
    }

    public static class PosEntity implements Parcelable, ImageMarker {
        public int start;
        public int end;

        protected PosEntity(Parcel in) {
            // Reads start, then end, in the same order writeToParcel uses. Swapping either side
            // would exchange the two values after a round trip.
            start = in.readInt();
            end = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(start);
            dest.writeInt(end);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PosEntity> CREATOR = new Creator<PosEntity>() {
            @Override
            public PosEntity createFromParcel(Parcel in) {
                return new PosEntity(in);
            }

            @Override
            public PosEntity[] newArray(int size) {
                return new PosEntity[size];
            }
        };
    }
}
