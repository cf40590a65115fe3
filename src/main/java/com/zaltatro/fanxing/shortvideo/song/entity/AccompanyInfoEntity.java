package com.zaltatro.fanxing.shortvideo.song.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The accompaniment (the backing track) of a song: the song it belongs to, the hash its own file
 * is fetched by, its length, and once downloaded the local paths of the track and of its lyric,
 * with the lyric's time offset.
 */
public class AccompanyInfoEntity implements Parcelable {

    public static final Creator<AccompanyInfoEntity> CREATOR = new Creator<AccompanyInfoEntity>() {
        @Override
        public AccompanyInfoEntity createFromParcel(Parcel source) {
            return new AccompanyInfoEntity(source);
        }

        @Override
        public AccompanyInfoEntity[] newArray(int size) {
            return new AccompanyInfoEntity[size];
        }
    };

    private int audio_id;
    private String hash;
    private String real_hash;
    private String audio_name;
    private String author_name;
    /** Length of the track in milliseconds. */
    public long realLength;
    /** Local file of the downloaded track. */
    public String path;
    /** Local file of the downloaded lyric. */
    public String lyricPath;
    /** How far the lyric is shifted against the track, in milliseconds. */
    public int lyricAdjustMs;

    public AccompanyInfoEntity() {
    }

    protected AccompanyInfoEntity(Parcel in) {
        audio_id = in.readInt();
        hash = in.readString();
        real_hash = in.readString();
        audio_name = in.readString();
        author_name = in.readString();
        realLength = in.readLong();
        path = in.readString();
        lyricPath = in.readString();
        lyricAdjustMs = in.readInt();
    }

    public int getAudio_id() {
        return audio_id;
    }

    /** Hash of the song the accompaniment belongs to. */
    public String getHash() {
        return hash;
    }

    /** Hash of the accompaniment's own file. */
    public String getRealHash() {
        return real_hash;
    }

    public String getAudio_name() {
        return audio_name;
    }

    public String getAuthor_name() {
        return author_name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(audio_id);
        dest.writeString(hash);
        dest.writeString(real_hash);
        dest.writeString(audio_name);
        dest.writeString(author_name);
        dest.writeLong(realLength);
        dest.writeString(path);
        dest.writeString(lyricPath);
        dest.writeInt(lyricAdjustMs);
    }
}
