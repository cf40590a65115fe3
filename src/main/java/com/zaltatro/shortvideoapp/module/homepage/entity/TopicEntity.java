package com.zaltatro.shortvideoapp.module.homepage.entity;

import android.os.Parcel;
import android.text.TextUtils;

import com.zaltatro.shortvideoapp.module.player.entity.OpusInfo;

/**
 * A video as the topic lists show it: an opus (id, author, covers, play count, label type) whose
 * list cover comes under "list_show_cover". The topic rows hand these to the player as opuses.
 */
public class TopicEntity extends OpusInfo {

    public static final Creator<TopicEntity> CREATOR = new Creator<TopicEntity>() {
        @Override
        public TopicEntity createFromParcel(Parcel source) {
            return new TopicEntity(source);
        }

        @Override
        public TopicEntity[] newArray(int size) {
            return new TopicEntity[size];
        }
    };

    private String list_show_cover;

    public TopicEntity() {
    }

    protected TopicEntity(Parcel in) {
        super(in);
        list_show_cover = in.readString();
    }

    /** The topic list's own cover, or the opus cover when the list sent none. */
    @Override
    public String getListShowCover() {
        return TextUtils.isEmpty(list_show_cover) ? super.getListShowCover() : list_show_cover;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(list_show_cover);
    }
}
