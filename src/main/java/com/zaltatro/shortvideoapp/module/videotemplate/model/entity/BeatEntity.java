/*
 * Holds one beat or template with its nested config, effect package and publisher, and flattens
 * all of them into a Parcel. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, and each nested class keeps the same rule. Adding or moving a field
 * therefore means changing both sides together. isTemplateType and isUploadType classify the beat
 * from res and beatType alone.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.model.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.PlayEntity;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;

import java.util.List;

/**
 * A beat ("ka dian") or template: a piece of music with beat points, the demo to preview it and,
 * for templates, the effect package in res. JSON fields keep the server's names; fields starting
 * with m are filled by the app while the beat is edited.
 */
public class BeatEntity implements Parcelable, ImageMarker {
    /**
     * Each nested object may be null: writeParcelable records a null and readParcelable gives it
     * back as null.
     */
    public AudioEntity audio;
    public ConfBean conf;
    /** The template's effect package; null for a plain beat. */
    public ResBean res;
    public PlayEntity play;
    public BeatUser beatUser;
    public boolean has_segements;
    public String krc_hit;
    public String mixsongid;
    public String default_sid;
    /** -1 for materials imported without a beat. */
    public int beatType;

    /**
     * These client-side fields are parcelled too, so selection, origin and chosen segments go
     * along wherever the object is passed.
     */
    public boolean isSelect;
    public int mFrom;
    public int mMaterialType;
    public int mDefaultIndx;
    /**
     * Written with writeTypedList: a null list comes back as null, and an empty list as an empty
     * list.
     */
    public List<AudioSegementEntity> mAudioSegements;
    public List<VideoEditPlayParam> mEditPlayParamList;

    public BeatEntity() {
    }

    /**
     * Must mirror writeToParcel field for field; reading one field out of order shifts every later
     * value and garbles the object.
     */
    protected BeatEntity(Parcel in) {
        audio = in.readParcelable(AudioEntity.class.getClassLoader());
        conf = in.readParcelable(ConfBean.class.getClassLoader());
        res = in.readParcelable(ResBean.class.getClassLoader());
        play = in.readParcelable(PlayEntity.class.getClassLoader());
        beatUser = in.readParcelable(BeatUser.class.getClassLoader());
        // Any non-zero byte reads as true; writeToParcel only ever writes 1 or 0.
        has_segements = in.readByte() != 0;
        krc_hit = in.readString();
        mixsongid = in.readString();
        default_sid = in.readString();
        beatType = in.readInt();
        isSelect = in.readByte() != 0;
        mFrom = in.readInt();
        mMaterialType = in.readInt();
        mDefaultIndx = in.readInt();
        // Each element is rebuilt through its own CREATOR, so the element classes must keep their
        // own read and write orders in step.
        mAudioSegements = in.createTypedArrayList(AudioSegementEntity.CREATOR);
        mEditPlayParamList = in.createTypedArrayList(VideoEditPlayParam.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are passed on to each nested Parcelable.
        dest.writeParcelable(audio, flags);
        dest.writeParcelable(conf, flags);
        dest.writeParcelable(res, flags);
        dest.writeParcelable(play, flags);
        dest.writeParcelable(beatUser, flags);
        dest.writeByte((byte) (has_segements ? 1 : 0));
        dest.writeString(krc_hit);
        dest.writeString(mixsongid);
        dest.writeString(default_sid);
        dest.writeInt(beatType);
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeInt(mFrom);
        dest.writeInt(mMaterialType);
        dest.writeInt(mDefaultIndx);
        dest.writeTypedList(mAudioSegements);
        dest.writeTypedList(mEditPlayParamList);
    }

    @Override
    public int describeContents() {
        // Reports no special contents, such as file descriptors, to the Parcel.
        return 0;
    }

    /**
     * The Parcelable contract needs this field; readParcelable and createTypedArrayList look it up
     * to rebuild instances.
     */
    public static final Creator<BeatEntity> CREATOR = new Creator<BeatEntity>() {
        @Override
        public BeatEntity createFromParcel(Parcel in) {
            return new BeatEntity(in);
        }

        @Override
        public BeatEntity[] newArray(int size) {
            return new BeatEntity[size];
        }
    };

    /** A template brings its own effect package. */
    public boolean isTemplateType() {
        // The two checks are independent: a beat with res set and beatType -1 counts both as a
        // template and as an upload.
        return res != null;
    }

    /** Materials the user imported without choosing a beat. */
    public boolean isUploadType() {
        // Only -1 matches; 0 or any other value is not an upload.
        return beatType == -1;
    }

    /** How the beat is shown and how many materials it takes; durations in seconds. */
    public static class ConfBean implements Parcelable {
        public String cover;
        public String video_cover;
        /** The demo video's URL. */
        public String video;
        public String videoId;
        public float video_duration;
        public float segment_duration;
        public int min_media;
        public int max_media;
        public int best_media;
        public int users;

        public ConfBean() {
        }

        /**
         * Same order as writeToParcel below: four strings, two floats, then four ints.
         */
        protected ConfBean(Parcel in) {
            cover = in.readString();
            video_cover = in.readString();
            video = in.readString();
            videoId = in.readString();
            video_duration = in.readFloat();
            segment_duration = in.readFloat();
            min_media = in.readInt();
            max_media = in.readInt();
            best_media = in.readInt();
            users = in.readInt();
        }

        /** Without a demo video the beat is previewed by playing its music over the beat demo. */
        public boolean isPlayDemo() {
            // For example, video null or "" gives true, so the demo is played. A single space
            // gives false, because TextUtils.isEmpty does not trim.
            return TextUtils.isEmpty(video);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(cover);
            dest.writeString(video_cover);
            dest.writeString(video);
            dest.writeString(videoId);
            dest.writeFloat(video_duration);
            dest.writeFloat(segment_duration);
            dest.writeInt(min_media);
            dest.writeInt(max_media);
            dest.writeInt(best_media);
            dest.writeInt(users);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ConfBean> CREATOR = new Creator<ConfBean>() {
            @Override
            public ConfBean createFromParcel(Parcel in) {
                return new ConfBean(in);
            }

            @Override
            public ConfBean[] newArray(int size) {
                return new ConfBean[size];
            }
        };
    }

    /** A template's effect package: downloaded from url, stored under digest, unpacked to localPath. */
    public static class ResBean implements Parcelable {
        public String resId;
        public String name;
        public String url;
        public String digest;
        public String localPath;

        public ResBean() {
        }

        /**
         * Reads the five strings in the order writeToParcel writes them.
         */
        protected ResBean(Parcel in) {
            resId = in.readString();
            name = in.readString();
            url = in.readString();
            digest = in.readString();
            localPath = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(resId);
            dest.writeString(name);
            dest.writeString(url);
            dest.writeString(digest);
            dest.writeString(localPath);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ResBean> CREATOR = new Creator<ResBean>() {
            @Override
            public ResBean createFromParcel(Parcel in) {
                return new ResBean(in);
            }

            @Override
            public ResBean[] newArray(int size) {
                return new ResBean[size];
            }
        };
    }

    /** The user who made the beat's demo. */
    public static class BeatUser implements Parcelable {
        public long kugouId;
        public boolean isFollow;

        public BeatUser() {
        }

        /**
         * The id is read as a long and isFollow as a byte, matching the write order.
         */
        protected BeatUser(Parcel in) {
            kugouId = in.readLong();
            isFollow = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(kugouId);
            // The boolean is stored as one byte, 1 or 0.
            dest.writeByte((byte) (isFollow ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<BeatUser> CREATOR = new Creator<BeatUser>() {
            @Override
            public BeatUser createFromParcel(Parcel in) {
                return new BeatUser(in);
            }

            @Override
            public BeatUser[] newArray(int size) {
                return new BeatUser[size];
            }
        };
    }
}
