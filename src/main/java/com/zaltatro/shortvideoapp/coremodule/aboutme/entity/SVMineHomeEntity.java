/*
 * Holds a user's home page as the server sends it, with the counts as display strings, and carries
 * it between components as a Parcelable. The Parcel constructor and writeToParcel handle the
 * fields in the same fixed order, so adding or moving a field means changing both of them the same
 * way.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/**
 * A user's home page as the server sends it: who the user is, the status flags (1 set, 0 not)
 * and the counts, the counts already formatted for display.
 */
public class SVMineHomeEntity implements ImageMarker, Parcelable {
    public long kugou_id;
    public long user_id;
    public String nick_name;
    public String img;
    public String sex;
    public String sign;
    public String location;
    /** 1 when the viewer follows this user. */
    public int focus_status;
    public int kugou_status;
    public int star_status;
    public int super_status;
    public int tme_status;
    /**
     * These counts are strings, so they are shown as given and are not parsed.
     */
    public String fans;
    public String follows;
    public String likes;
    public String comments;
    public String opus;
    public String favorite;
    /** How many of the opuses are costar (attached) videos. */
    public int attach;

    /** Whether the user is a verified singer. */
    public boolean isSingerStatus() {
        // Only the value 1 counts as a verified singer; 0 or any other value does not.
        return kugou_status == 1;
    }

    public SVMineHomeEntity() {
    }

    /**
     * Reads in the exact order writeToParcel writes: two longs, five strings, five ints, six
     * strings, then attach. Any mismatch shifts every later field.
     */
    protected SVMineHomeEntity(Parcel in) {
        kugou_id = in.readLong();
        user_id = in.readLong();
        nick_name = in.readString();
        img = in.readString();
        sex = in.readString();
        sign = in.readString();
        location = in.readString();
        focus_status = in.readInt();
        kugou_status = in.readInt();
        star_status = in.readInt();
        super_status = in.readInt();
        tme_status = in.readInt();
        fans = in.readString();
        follows = in.readString();
        likes = in.readString();
        comments = in.readString();
        opus = in.readString();
        favorite = in.readString();
        attach = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must stay in step with the Parcel constructor.
        dest.writeLong(kugou_id);
        dest.writeLong(user_id);
        dest.writeString(nick_name);
        dest.writeString(img);
        dest.writeString(sex);
        dest.writeString(sign);
        dest.writeString(location);
        dest.writeInt(focus_status);
        dest.writeInt(kugou_status);
        dest.writeInt(star_status);
        dest.writeInt(super_status);
        dest.writeInt(tme_status);
        dest.writeString(fans);
        dest.writeString(follows);
        dest.writeString(likes);
        dest.writeString(comments);
        dest.writeString(opus);
        dest.writeString(favorite);
        dest.writeInt(attach);
    }

    @Override
    public int describeContents() {
        // The entity holds no file descriptors, so 0.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<SVMineHomeEntity> CREATOR = new Creator<SVMineHomeEntity>() {
        @Override
        public SVMineHomeEntity createFromParcel(Parcel in) {
            return new SVMineHomeEntity(in);
        }

        @Override
        public SVMineHomeEntity[] newArray(int size) {
            return new SVMineHomeEntity[size];
        }
    };
}
