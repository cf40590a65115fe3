package com.zaltatro.moe.news.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class NewsInfoEntity implements Parcelable {
    private int at;
    private int reply;
    private int like;
    private int notice;
    private int notice_sys;
    private int notice_circle;
    private int notice_bulletin;
    private int private_msg;
    private int stranger_private_msg;
    private int day_task_reddot;

    public int getTotalNews() {
        return at + reply + like + notice + notice_sys + notice_circle + notice_bulletin + private_msg;
    }

    public int getDay_task_reddot() {
        return day_task_reddot;
    }

    public void setDay_task_reddot(int day_task_reddot) {
        this.day_task_reddot = day_task_reddot;
    }

    public void setStrangerMsg(int msg) {
        stranger_private_msg = msg;
    }

    public int getStrangerMsg() {
        return stranger_private_msg;
    }

    public int getAt() {
        return at;
    }

    public void setAt(int at) {
        this.at = at;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getNotice() {
        return notice;
    }

    public int getNoticeTotal(){
       return notice+ notice_sys+notice_circle+notice_bulletin;
    }

    public void setNotice(int notice) {
        this.notice = notice;
    }

    public int getNotice_bulletin() {
        return notice_bulletin;
    }

    public void setNotice_bulletin(int notice_bulletin) {
        this.notice_bulletin = notice_bulletin;
    }

    public int getNotice_circle() {
        return notice_circle;
    }

    public void setNotice_circle(int notice_circle) {
        this.notice_circle = notice_circle;
    }

    public int getNotice_sys() {
        return notice_sys;
    }

    public void setNotice_sys(int notice_sys) {
        this.notice_sys = notice_sys;
    }

    public int getReply() {
        return reply;
    }

    public void setReply(int reply) {
        this.reply = reply;
    }

    public int getPrivate_msg() {
        return private_msg;
    }

    public void setPrivate_msg(int private_msg) {
        if (private_msg <= 0) {
            this.private_msg = 0;
        } else {
            this.private_msg = private_msg;
        }
    }

    public static final String KEY_AT = "noitfy_at";
    public static final String KEY_REPLAY = "noitfy_replay";
    public static final String KEY_LIKE = "noitfy_like";
    public static final String KEY_NOTICE = "noitfy_notice";
    public static final String KEY_NOTICE_SYS = "noitfy_notice_sys";
    public static final String KEY_NOTICE_CIRCLE = "noitfy_notice_circle";
    public static final String KEY_BULLETIN = "noitfy_bulletin";

    public static final String KEY_CHAT = "noitfy_chat";
    public static final String KEY_STRANGER = "stranger";

    @Override
    public String toString() {
        return "NewsInfoEntity{" +
                "at=" + at +
                ", reply=" + reply +
                ", like=" + like +
                ", notice=" + notice +
                ", notice_sys=" + notice_sys +
                ", notice_circle=" + notice_circle +
                ", notice_bulletin=" + notice_bulletin +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.at);
        dest.writeInt(this.reply);
        dest.writeInt(this.like);
        dest.writeInt(this.notice);
        dest.writeInt(this.notice_sys);
        dest.writeInt(this.notice_circle);
        dest.writeInt(this.notice_bulletin);
        dest.writeInt(this.private_msg);
        dest.writeInt(this.stranger_private_msg);
        dest.writeInt(this.day_task_reddot);
    }

    public NewsInfoEntity() {
    }

    protected NewsInfoEntity(Parcel in) {
        this.at = in.readInt();
        this.reply = in.readInt();
        this.like = in.readInt();
        this.notice = in.readInt();
        this.notice_sys = in.readInt();
        this.notice_circle = in.readInt();
        this.notice_bulletin = in.readInt();
        this.private_msg = in.readInt();
        this.stranger_private_msg = in.readInt();
        this.day_task_reddot = in.readInt();
    }

    public static final Parcelable.Creator<NewsInfoEntity> CREATOR = new Parcelable.Creator<NewsInfoEntity>() {
        @Override
        public NewsInfoEntity createFromParcel(Parcel source) {
            return new NewsInfoEntity(source);
        }

        @Override
        public NewsInfoEntity[] newArray(int size) {
            return new NewsInfoEntity[size];
        }
    };
}
