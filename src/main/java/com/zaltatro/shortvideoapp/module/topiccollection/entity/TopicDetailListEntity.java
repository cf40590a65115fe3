/*
 * Carries a topic detail response and moves it through an Android Parcel: the protected
 * constructor reads every field back in the order writeToParcel writes it, and CREATOR hands that
 * constructor to the platform. Only title and mark have setters; the other fields can only be read
 * from outside.
 */
package com.zaltatro.shortvideoapp.module.topiccollection.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.common.entity.OpusListEntity;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicEntity;

import java.util.List;

/**
 * A topic's detail page as the server sends it: the topic (id, title, description, how many
 * take part, its web link and the songs it suggests), who created it, and a page of its videos.
 */
public class TopicDetailListEntity implements ImageMarker, Parcelable {
    private String id;
    private String title;
    private String mark;
    private int participants;
    private String link;
    private long user_id;
    private long kugou_id;
    private String img;
    private String originator;
    private List<AudioEntity> audios;
    private OpusListEntity videos;
    /** A page of the favorites list: whether more pages follow, and the page's videos. */
    private boolean hasNext;
    private List<TopicEntity> list;

    public boolean isHasNext() {
        return hasNext;
    }

    public List<TopicEntity> getList() {
        return list;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public int getParticipants() {
        return participants;
    }

    public String getLink() {
        return link;
    }

    public long getUser_id() {
        return user_id;
    }

    public long getKugou_id() {
        return kugou_id;
    }

    public String getImg() {
        return img;
    }

    /** The name of the user who created the topic. */
    public String getOriginator() {
        return originator;
    }

    /** The songs the topic suggests. */
    public List<AudioEntity> getAudioList() {
        return audios;
    }

    public OpusListEntity getVideos() {
        return videos;
    }

    /**
     * Parcel values carry no names, so this order must match writeToParcel step for step; adding,
     * dropping or moving a field on one side only makes every later read land on the wrong value.
     */
    protected TopicDetailListEntity(Parcel in) {
        id = in.readString();
        title = in.readString();
        mark = in.readString();
        participants = in.readInt();
        link = in.readString();
        user_id = in.readLong();
        kugou_id = in.readLong();
        img = in.readString();
        originator = in.readString();
        // createTypedArrayList returns null when writeTypedList was handed null, so an absent
        // audios or list stays null rather than becoming empty.
        audios = in.createTypedArrayList(AudioEntity.CREATOR);
        // The class loader lets the nested OpusListEntity class be found while unparcelling; a
        // null videos written by writeParcelable comes back null.
        videos = in.readParcelable(OpusListEntity.class.getClassLoader());
        // The boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads as
        // true.
        hasNext = in.readByte() != 0;
        list = in.createTypedArrayList(TopicEntity.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(mark);
        dest.writeInt(participants);
        dest.writeString(link);
        dest.writeLong(user_id);
        dest.writeLong(kugou_id);
        dest.writeString(img);
        dest.writeString(originator);
        dest.writeTypedList(audios);
        // flags is passed on to the nested videos so it writes itself under the same flags.
        dest.writeParcelable(videos, flags);
        dest.writeByte((byte) (hasNext ? 1 : 0));
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        // 0: none of the contents are marked as file descriptors.
        return 0;
    }

    /**
     * The platform looks up this public static CREATOR by name to rebuild instances; newArray only
     * allocates an array of null slots.
     */
    public static final Creator<TopicDetailListEntity> CREATOR = new Creator<TopicDetailListEntity>() {
        @Override
        public TopicDetailListEntity createFromParcel(Parcel in) {
            return new TopicDetailListEntity(in);
        }

        @Override
        public TopicDetailListEntity[] newArray(int size) {
            return new TopicDetailListEntity[size];
        }
    };
}
