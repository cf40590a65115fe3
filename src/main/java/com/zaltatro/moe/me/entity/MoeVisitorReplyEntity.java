/*
 * Carries one reply and the post it belongs to, so it can be passed between Android components as
 * a Parcelable. writeToParcel and the Parcel constructor form a matched pair, which CREATOR uses
 * to rebuild instances.
 */
package com.zaltatro.moe.me.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.moe.community.entity.Post;

public class MoeVisitorReplyEntity implements Parcelable {
    private long create_time;
    private Post post;
    private int reply_id;
    private String reply_content;

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public int getReply_id() {
        return reply_id;
    }

    public void setReply_id(int reply_id) {
        this.reply_id = reply_id;
    }

    public String getReply_content() {
        return reply_content;
    }

    public void setReply_content(String reply_content) {
        this.reply_content = reply_content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The post is written as a Serializable, so Post must implement Serializable. The Parcel
        // constructor must read back in exactly this order: post, reply_id, reply_content.
        dest.writeSerializable(this.post);
        dest.writeInt(this.reply_id);
        dest.writeString(this.reply_content);
    }

    public MoeVisitorReplyEntity() {
    }

    protected MoeVisitorReplyEntity(Parcel in) {
        // Reads follow the write order. Changing one side without the other shifts every later
        // field.
        this.post = (Post) in.readSerializable();
        this.reply_id = in.readInt();
        this.reply_content = in.readString();
    }

    /**
     * Android looks up this static field by name to recreate instances from a Parcel and to size
     * typed arrays.
     */
    public static final Parcelable.Creator<MoeVisitorReplyEntity> CREATOR = new Parcelable.Creator<MoeVisitorReplyEntity>() {
        @Override
        public MoeVisitorReplyEntity createFromParcel(Parcel source) {
            return new MoeVisitorReplyEntity(source);
        }

        @Override
        public MoeVisitorReplyEntity[] newArray(int size) {
            return new MoeVisitorReplyEntity[size];
        }
    };
}
