package com.zaltatro.shortvideoapp.coremodule.aboutme.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

import java.util.List;

/**
 * One page of a user's fans or of the users they follow, as the server sends it.
 */
public class SVMineFansFollowListEntity {
    /** All fans or followed users, not only this page's. */
    public int count;
    public boolean hasNext;
    public List<SVMineFansFollowEntity> list;

    /**
     * A fan or followed user. status is the follow relation: 1 and 2 not followed back (2 a
     * fan), 3 followed, 4 followed both ways.
     */
    public static class SVMineFansFollowEntity implements Parcelable, ImageMarker {
        public long user_id;
        public long kugou_id;
        public String nick_name;
        public String img;
        public String sign;
        /** The first letter of the name, to group the followed users. */
        public String letter;
        public int status;
        /** When the relation began, in seconds; the total count on the header row. */
        public int time;
        /** 1 on the header row of a fans list. */
        public int isFollow;

        public SVMineFansFollowEntity() {
        }

        protected SVMineFansFollowEntity(Parcel in) {
            user_id = in.readLong();
            kugou_id = in.readLong();
            nick_name = in.readString();
            img = in.readString();
            sign = in.readString();
            letter = in.readString();
            status = in.readInt();
            time = in.readInt();
            isFollow = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(user_id);
            dest.writeLong(kugou_id);
            dest.writeString(nick_name);
            dest.writeString(img);
            dest.writeString(sign);
            dest.writeString(letter);
            dest.writeInt(status);
            dest.writeInt(time);
            dest.writeInt(isFollow);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<SVMineFansFollowEntity> CREATOR = new Creator<SVMineFansFollowEntity>() {
            @Override
            public SVMineFansFollowEntity createFromParcel(Parcel in) {
                return new SVMineFansFollowEntity(in);
            }

            @Override
            public SVMineFansFollowEntity[] newArray(int size) {
                return new SVMineFansFollowEntity[size];
            }
        };
    }
}
