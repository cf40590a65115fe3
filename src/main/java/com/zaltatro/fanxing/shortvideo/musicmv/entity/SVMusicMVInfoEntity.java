/*
 * Holds one hot-audio entry, can be passed between components through Parcel, and takes its
 * identity from the audio id alone. writeToParcel and the Parcel constructor must handle the same
 * five fields in the same order, or values land in the wrong fields.
 */
package com.zaltatro.fanxing.shortvideo.musicmv.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

public class SVMusicMVInfoEntity implements Parcelable, ImageMarker {
    public int audio_id;// 音频ID
    public String cover = "";// 封面
    public String song_name = "";// 歌曲名称
    public String hash = "";// 音频的hash值
    public int videos = 0; //关联作品数

    public SVMusicMVInfoEntity() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    protected SVMusicMVInfoEntity(Parcel in) {
        audio_id = in.readInt();
        cover = in.readString();
        song_name = in.readString();
        hash = in.readString();
        videos = in.readInt();
    }

    public static final Creator<SVMusicMVInfoEntity> CREATOR = new Creator<SVMusicMVInfoEntity>() {
        @Override
        public SVMusicMVInfoEntity createFromParcel(Parcel in) {
            return createEntity(in);
        }

        @Override
        public SVMusicMVInfoEntity[] newArray(int size) {
            return createEntityArray(size);
        }

        public SVMusicMVInfoEntity createEntity(Parcel in) {
            return new SVMusicMVInfoEntity(in);
        }

        public SVMusicMVInfoEntity[] createEntityArray(int size) {
            return new SVMusicMVInfoEntity[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof SVMusicMVInfoEntity)) {
            return false;
        }
        SVMusicMVInfoEntity entity = (SVMusicMVInfoEntity) obj;
        // Only audio_id is compared, so two entries match even if their covers or counts differ;
        // mergeList relies on this to find the shown copy of an entry that arrives again.
        return this.audio_id == entity.audio_id;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hashes.
        return this.audio_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(audio_id);
        dest.writeString(cover);
        dest.writeString(song_name);
        dest.writeString(hash);
        dest.writeInt(videos);
    }
}
