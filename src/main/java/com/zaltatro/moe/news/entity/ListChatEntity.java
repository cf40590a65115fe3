/*
 * One inbox row that can be passed as a Parcelable. writeToParcel flattens the six fields, and the
 * Parcel constructor, reached through CREATOR, reads them back in the same order. Equality and
 * hashing rest on friend_id alone, so lists and sets treat two rows for the same friend as one,
 * however their other fields differ.
 */
package com.zaltatro.moe.news.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.moe.user.MoeUserEntity;

/**
 * One chat of the private message inbox: the friend, the last message, its time in seconds, the
 * unread count and whether the friend is online.
 */
public class ListChatEntity implements Parcelable {

    private int friend_id;
    private MoeUserEntity friend_info;
    private String content;
    private int create_time;
    private int msg_cnt;
    private int is_online;

    public ListChatEntity() {
    }

    /**
     * Reads must follow writeToParcel's order exactly (friend_id, friend_info, content,
     * create_time, msg_cnt, is_online); swapping two reads would give fields each other's values.
     */
    protected ListChatEntity(Parcel in) {
        friend_id = in.readInt();
        // MoeUserEntity's class loader lets the parcel rebuild the nested user object.
        friend_info = in.readParcelable(MoeUserEntity.class.getClassLoader());
        content = in.readString();
        create_time = in.readInt();
        msg_cnt = in.readInt();
        is_online = in.readInt();
    }

    public int getFriend_id() {
        return friend_id;
    }

    public MoeUserEntity getFriend_info() {
        return friend_info;
    }

    public String getContent() {
        return content;
    }

    public int getCreate_time() {
        return create_time;
    }

    public int getMsg_cnt() {
        return msg_cnt;
    }

    /**
     * The only setter, so the unread count of a shown row can change without rebuilding the row.
     */
    public void setMsg_cnt(int msg_cnt) {
        this.msg_cnt = msg_cnt;
    }

    public int getIs_online() {
        return is_online;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(friend_id);
        dest.writeParcelable(friend_info, flags);
        dest.writeString(content);
        dest.writeInt(create_time);
        dest.writeInt(msg_cnt);
        dest.writeInt(is_online);
    }

    /**
     * One chat a friend: a reloaded page's row equals the shown row of the same friend.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof ListChatEntity && ((ListChatEntity) o).friend_id == friend_id;
    }

    @Override
    public int hashCode() {
        // Returning friend_id keeps hashCode consistent with equals: rows for the same friend get
        // the same hash.
        return friend_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR to rebuild rows and arrays of rows from a Parcel.
     */
    public static final Creator<ListChatEntity> CREATOR = new Creator<ListChatEntity>() {
        @Override
        public ListChatEntity createFromParcel(Parcel in) {
            return new ListChatEntity(in);
        }

        @Override
        public ListChatEntity[] newArray(int size) {
            return new ListChatEntity[size];
        }
    };
}
