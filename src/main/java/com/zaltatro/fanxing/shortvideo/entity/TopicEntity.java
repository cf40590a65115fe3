/*
 * Builds a topic either from its fields or from a Parcel, and writes it back in the same order:
 * id, title, mark, participants, then the song list. Songs travel through the nested AudioInfo
 * type, whose CREATOR reads its int and string directly instead of through a Parcel constructor.
 * Only the Parcel path sets participants.
 */
package com.zaltatro.fanxing.shortvideo.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

import java.util.List;

/**
 * A topic a short video can join: its id, title, description (mark), how many take part, and
 * the songs the topic suggests. Parceled whole, the songs included.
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

    private String id;
    private String title;
    private String mark;
    private int participants;
    /**
     * This field is public and getAudios returns it as is, so callers share the same list and can
     * change it.
     */
    public List<AudioInfo> audios;

    /**
     * participants is not taken here and stays 0.
     */
    public TopicEntity(String id, String title, String mark, List<AudioInfo> audios) {
        this.id = id;
        this.title = title;
        this.mark = mark;
        this.audios = audios;
    }

    protected TopicEntity(Parcel in) {
        id = in.readString();
        title = in.readString();
        mark = in.readString();
        participants = in.readInt();
        // createTypedArrayList builds the list through AudioInfo.CREATOR and matches
        // writeTypedList at the end of writeToParcel; a null list is written with a marker, so it
        // reads back as null.
        audios = in.createTypedArrayList(AudioInfo.CREATOR);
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

    public List<AudioInfo> getAudios() {
        return audios;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(mark);
        dest.writeInt(participants);
        // This call must stay last, in step with the Parcel constructor, which reads the list
        // after participants.
        dest.writeTypedList(audios);
    }

    /** A song of the topic: its id and the hash its file is fetched by. */
    public static class AudioInfo implements Parcelable {

        public static final Creator<AudioInfo> CREATOR = new Creator<AudioInfo>() {
            @Override
            public AudioInfo createFromParcel(Parcel source) {
                // Java evaluates arguments left to right, so audio_id is read before hash, the
                // same order writeToParcel writes them in.
                return new AudioInfo(source.readInt(), source.readString());
            }

            @Override
            public AudioInfo[] newArray(int size) {
                return new AudioInfo[size];
            }
        };

        public int audio_id;
        public String hash;

        public AudioInfo(int audio_id, String hash) {
            this.audio_id = audio_id;
            this.hash = hash;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(audio_id);
            dest.writeString(hash);
        }
    }
}
