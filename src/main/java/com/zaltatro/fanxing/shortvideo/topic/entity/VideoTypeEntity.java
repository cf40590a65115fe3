/*
 * Models a two-part response: an audio header (HeadEntity) and a page of topic entries
 * (BodyEntity), each a nested Parcelable class. The outer writeToParcel hands both parts to
 * writeParcelable, which records each part's class before its contents. The Parcel constructor
 * reads them back with each class's loader, so the outer, head and body writers and readers must
 * stay in step. Setters on all three classes let callers fill or replace values after
 * construction, and the only constructors are the protected Parcel ones.
 */
package com.zaltatro.fanxing.shortvideo.topic.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideoapp.module.homepage.entity.TopicEntity;

import java.util.List;

public class VideoTypeEntity implements Parcelable, ImageMarker {

    private HeadEntity audio;
    private BodyEntity videos;

    /**
     * The order, audio then videos, must match writeToParcel. readParcelable needs a class loader
     * that can see the nested classes, and each nested class's own loader provides that. A part
     * that was null when written comes back as null.
     */
    protected VideoTypeEntity(Parcel in) {
        audio = in.readParcelable(HeadEntity.class.getClassLoader());
        videos = in.readParcelable(BodyEntity.class.getClassLoader());
    }

    public static final Creator<VideoTypeEntity> CREATOR = new Creator<VideoTypeEntity>() {
        @Override
        public VideoTypeEntity createFromParcel(Parcel in) {
            return new VideoTypeEntity(in);
        }

        @Override
        public VideoTypeEntity[] newArray(int size) {
            return new VideoTypeEntity[size];
        }
    };

    public HeadEntity getAudio() {
        return audio;
    }

    public void setAudio(HeadEntity audio) {
        this.audio = audio;
    }

    public BodyEntity getVideos() {
        return videos;
    }

    public void setVideos(BodyEntity videos) {
        this.videos = videos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The flags value i is passed on unchanged to both parts.
        parcel.writeParcelable(audio, i);
        parcel.writeParcelable(videos, i);
    }

    /**
     * Audio metadata kept entirely as strings, including duration, start and end, so any numeric
     * use needs parsing by the caller.
     */
    public static class HeadEntity  implements Parcelable, ImageMarker {
        private String audio_id;
        private String author_name;
        private String audio_name;
        private String hash;
        private String cover;
        private String duration;
        private String start;
        private String end;

        /**
         * Reads the eight strings in exactly the order writeToParcel writes them. Adding a field
         * means adding it at the same position in both methods.
         */
        protected HeadEntity(Parcel in) {
            audio_id = in.readString();
            author_name = in.readString();
            audio_name = in.readString();
            hash = in.readString();
            cover = in.readString();
            duration = in.readString();
            start = in.readString();
            end = in.readString();
        }

        public static final Creator<HeadEntity> CREATOR = new Creator<HeadEntity>() {
            @Override
            public HeadEntity createFromParcel(Parcel in) {
                return new HeadEntity(in);
            }

            @Override
            public HeadEntity[] newArray(int size) {
                return new HeadEntity[size];
            }
        };

        public String getAudio_id() {
            return audio_id;
        }

        public void setAudio_id(String audio_id) {
            this.audio_id = audio_id;
        }

        public String getAuthor_name() {
            return author_name;
        }

        public void setAuthor_name(String author_name) {
            this.author_name = author_name;
        }

        public String getAudio_name() {
            return audio_name;
        }

        public void setAudio_name(String audio_name) {
            this.audio_name = audio_name;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getDuration() {
            return duration;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public String getStart() {
            return start;
        }

        public void setStart(String start) {
            this.start = start;
        }

        public String getEnd() {
            return end;
        }

        public void setEnd(String end) {
            this.end = end;
        }

        @Override
        public int describeContents() {
            return 0;
        }


        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(audio_id);
            parcel.writeString(author_name);
            parcel.writeString(audio_name);
            parcel.writeString(hash);
            parcel.writeString(cover);
            parcel.writeString(duration);
            parcel.writeString(start);
            parcel.writeString(end);
        }
    }

    /**
     * One page of topic entries plus a flag telling whether more pages follow. TopicEntity here
     * comes from the homepage entity package, not the shortvideo entity package used by
     * VideoTopicExtraInfoEntity.
     */
    public static class BodyEntity implements Parcelable,ImageMarker {

        private boolean hasNext;
        private List<TopicEntity> list;

        protected BodyEntity(Parcel in) {
            // The flag travels as a byte: writeToParcel writes 1 for true and 0 for false, and any
            // non-zero byte reads back as true.
            hasNext = in.readByte() != 0;
            // createTypedArrayList rebuilds the list with TopicEntity.CREATOR and returns null
            // when writeTypedList was given a null list.
            list = in.createTypedArrayList(TopicEntity.CREATOR);
        }

        public static final Creator<BodyEntity> CREATOR = new Creator<BodyEntity>() {
            @Override
            public BodyEntity createFromParcel(Parcel in) {
                return new BodyEntity(in);
            }

            @Override
            public BodyEntity[] newArray(int size) {
                return new BodyEntity[size];
            }
        };

        public boolean isHasNext() {
            return hasNext;
        }

        public void setHasNext(boolean hasNext) {
            this.hasNext = hasNext;
        }

        public List<TopicEntity> getList() {
            return list;
        }

        public void setList(List<TopicEntity> list) {
            this.list = list;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeByte((byte) (hasNext ? 1 : 0));
            parcel.writeTypedList(list);
        }
    }
}
