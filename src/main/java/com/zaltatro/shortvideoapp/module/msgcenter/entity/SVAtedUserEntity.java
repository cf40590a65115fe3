/*
 * Carries one mentioned user (id, nickname, index) through Android Parcels. The Parcel constructor
 * reads fields in the same order writeToParcel writes them, so the two must change together.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

public class SVAtedUserEntity implements Parcelable, ImageMarker {
    public long kugouId;
    public String nick_name;
    public int index;

    protected SVAtedUserEntity(Parcel in) {
        kugouId = in.readLong();
        nick_name = in.readString();
        index = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(kugouId);
        dest.writeString(nick_name);
        dest.writeInt(index);
    }

    /**
     * SVMsgAtmeEntity uses this to rebuild its list of mentioned users; newArray only allocates,
     * leaving every slot null.
     */
    public static final Creator<SVAtedUserEntity> CREATOR = new Creator< SVAtedUserEntity >() {

        @Override
        public SVAtedUserEntity createFromParcel(Parcel source) {
            return new SVAtedUserEntity(source);
        }

        @Override
        public SVAtedUserEntity[] newArray(int count) {
            return new SVAtedUserEntity[count];
        }
    };

}
