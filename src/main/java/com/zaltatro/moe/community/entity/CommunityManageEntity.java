/*
 * Pairs an int type, which defaults to 0, with a user so the pair can travel in a Parcel.
 * writeToParcel writes the type and then the user as a Serializable, and the Parcel constructor
 * reads both back in that order. The framework rebuilds instances and arrays through CREATOR.
 */
package com.zaltatro.moe.community.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.moe.user.MoeUserEntity;

public class CommunityManageEntity implements Parcelable {
    public int type = 0;
    public MoeUserEntity user;

    public static final Creator<CommunityManageEntity> CREATOR = new Creator<CommunityManageEntity>() {
        @Override
        public CommunityManageEntity createFromParcel(Parcel in) {
            return new CommunityManageEntity(in);
        }

        @Override
        public CommunityManageEntity[] newArray(int size) {
            return new CommunityManageEntity[size];
        }
    };

    public CommunityManageEntity() {

    }

    protected CommunityManageEntity(Parcel in) {
        // The reads must follow the write order exactly, type first and user second, or the values
        // are misread.
        type = in.readInt();
        user = (MoeUserEntity) in.readSerializable();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeSerializable(user);
    }
}
