package com.zaltatro.shortvideoapp.module.multishow.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * A costar (multi-show) work as the server sends it: its song and the videos already in it. The
 * recorder gets it with the id of the video the user joins.
 */
public class SVMultiShowData implements Parcelable {

    public AudioEntity audio;
    public String parent_video_id;
    private List<SVMultiShowVideoEntity> list;

    public SVMultiShowData() {
    }

    /** A copy with its own video list, so videos added to it leave the original alone. */
    public static SVMultiShowData from(SVMultiShowData data) {
        SVMultiShowData copy = new SVMultiShowData();
        copy.audio = data.audio;
        copy.parent_video_id = data.parent_video_id;
        copy.list = new ArrayList<>(data.getMultiShowVideos());
        return copy;
    }

    public List<SVMultiShowVideoEntity> getMultiShowVideos() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public int getMultiShowVideoSize() {
        return list == null ? 0 : list.size();
    }

    public void addMultiShowVideo(SVMultiShowVideoEntity video) {
        getMultiShowVideos().add(video);
    }

    /** Keeps only the first count videos. */
    public void subMultiShowVideos(int count) {
        if (list != null && list.size() > count) {
            list = new ArrayList<>(list.subList(0, count));
        }
    }

    protected SVMultiShowData(Parcel in) {
        audio = in.readParcelable(AudioEntity.class.getClassLoader());
        parent_video_id = in.readString();
        list = in.createTypedArrayList(SVMultiShowVideoEntity.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(audio, flags);
        dest.writeString(parent_video_id);
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SVMultiShowData> CREATOR = new Creator<SVMultiShowData>() {
        @Override
        public SVMultiShowData createFromParcel(Parcel in) {
            return new SVMultiShowData(in);
        }

        @Override
        public SVMultiShowData[] newArray(int size) {
            return new SVMultiShowData[size];
        }
    };
}
