/*
 * Holds one "@me" message (sender, time, video, text and the users mentioned) and moves it between
 * components as a Parcel. Parcel reads are positional, so writeToParcel and the Parcel constructor
 * must keep exactly the same field order. The mention list is nested through
 * SVAtedUserEntity.CREATOR.
 */
package com.zaltatro.shortvideoapp.module.msgcenter.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

import java.util.List;

public class SVMsgAtmeEntity implements Parcelable, ImageMarker {
    public long msg_id;
    public int type;
    public long kugouId;
    public long time;
    public String nick_name;
    public String img;
    public String video_id;
    public String video_cover;
    public String title;
    public String content;
    public List< SVAtedUserEntity > at_target_user_list;
    public String comment_id;

    /**
     * The public no-argument constructor lets an instance be built and filled field by field
     * instead of restored from a Parcel.
     */
    public SVMsgAtmeEntity() {
    }

    protected SVMsgAtmeEntity(Parcel in) {
        msg_id = in.readLong();
        type = in.readInt();
        kugouId = in.readLong();
        time = in.readLong();
        nick_name = in.readString();
        img = in.readString();
        video_id = in.readString();
        video_cover = in.readString();
        title = in.readString();
        content = in.readString();
        // Pairs with writeTypedList below and rebuilds each element with SVAtedUserEntity.CREATOR;
        // a list written as null comes back as null.
        at_target_user_list = in.createTypedArrayList(SVAtedUserEntity.CREATOR);
        comment_id = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(msg_id);
        dest.writeInt(type);
        dest.writeLong(kugouId);
        dest.writeLong(time);
        dest.writeString(nick_name);
        dest.writeString(img);
        dest.writeString(video_id);
        dest.writeString(video_cover);
        dest.writeString(title);
        dest.writeString(content);
        // Sits between content and comment_id, matching the read order in the constructor above.
        dest.writeTypedList(at_target_user_list);
        dest.writeString(comment_id);
    }

    public static final Creator<SVMsgAtmeEntity> CREATOR = new Creator<SVMsgAtmeEntity>() {
        @Override
        public SVMsgAtmeEntity createFromParcel(Parcel in) {
            return new SVMsgAtmeEntity(in);
        }

        @Override
        public SVMsgAtmeEntity[] newArray(int size) {
            return new SVMsgAtmeEntity[size];
        }
    };
}
