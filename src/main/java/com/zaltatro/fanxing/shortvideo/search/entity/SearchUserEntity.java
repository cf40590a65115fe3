/*
 * Holds one user returned by search: avatar URL, two ids, nickname, and video and fan counts,
 * exposed both as public fields and through getters and setters. It is Parcelable, so it can be
 * passed between Android components. The Parcel constructor and writeToParcel walk the six fields
 * in one fixed order, which must stay identical on both sides.
 */
package com.zaltatro.fanxing.shortvideo.search.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

public class SearchUserEntity implements Parcelable, ImageMarker {
    public String img;
    public int user_id;
    public String nick_name;
    public int videos;
    public int kugou_id;
    public int fans;

    /**
     * The empty constructor lets an instance be created blank and then filled through the setters
     * or the public fields.
     */
    public SearchUserEntity() {

    }

    protected SearchUserEntity(Parcel in) {
        // The read order is img, user_id, nick_name, videos, the second id, then fans. Each read
        // must match the write at the same position, or values shift into the wrong fields.
        img = in.readString();
        user_id = in.readInt();
        nick_name = in.readString();
        videos = in.readInt();
        kugou_id = in.readInt();
        fans = in.readInt();
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setVideos(int videos) {
        this.videos = videos;
    }

    public void setKugou_id(int kugou_id) {
        this.kugou_id = kugou_id;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    /**
     * May return null or an empty string; UserAdapter shows a local default avatar in both cases.
     */
    public String getImg() {
        return img;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public int getVideos() {
        return videos;
    }

    public int getKugou_id() {
        return kugou_id;
    }

    public int getFans() {
        return fans;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(img);
        dest.writeInt(user_id);
        dest.writeString(nick_name);
        dest.writeInt(videos);
        dest.writeInt(kugou_id);
        dest.writeInt(fans);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * CREATOR is the static field the Parcelable machinery looks up to rebuild instances; newArray
     * supports unparceling typed arrays.
     */
    public static final Creator<SearchUserEntity> CREATOR = new Creator<SearchUserEntity>() {
        @Override
        public SearchUserEntity createFromParcel(Parcel in) {
            return new SearchUserEntity(in);
        }

        @Override
        public SearchUserEntity[] newArray(int size) {
            return new SearchUserEntity[size];
        }
    };
}
