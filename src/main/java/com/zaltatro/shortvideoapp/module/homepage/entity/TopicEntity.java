package com.zaltatro.shortvideoapp.module.homepage.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/**
 * A video as the topic and opus lists show it: its id, author, covers (a still and an animated
 * one), play count and label type.
 */
public class TopicEntity implements Parcelable, ImageMarker {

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

    public String id;
    private int kugou_id;
    private String list_show_cover;
    private String gif_cover;
    private int views;
    private int lable_type;

    public TopicEntity() {
    }

    protected TopicEntity(Parcel in) {
        id = in.readString();
        kugou_id = in.readInt();
        list_show_cover = in.readString();
        gif_cover = in.readString();
        views = in.readInt();
        lable_type = in.readInt();
    }

    public String getId() {
        return id;
    }

    public int getKugou_id() {
        return kugou_id;
    }

    public String getListShowCover() {
        return list_show_cover;
    }

    public String getGif_cover() {
        return gif_cover;
    }

    public int getViews() {
        return views;
    }

    public int getLable_type() {
        return lable_type;
    }

    /** Two entities are the same video when their ids are equal. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TopicEntity)) {
            return false;
        }
        return id != null && id.equals(((TopicEntity) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(kugou_id);
        dest.writeString(list_show_cover);
        dest.writeString(gif_cover);
        dest.writeInt(views);
        dest.writeInt(lable_type);
    }
}
