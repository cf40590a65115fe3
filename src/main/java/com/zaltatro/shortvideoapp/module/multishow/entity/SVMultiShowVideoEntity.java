package com.zaltatro.shortvideoapp.module.multishow.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video of a costar (multi-show) work: either a partner's published video or, in preview mode,
 * the one the current user records for it.
 */
public class SVMultiShowVideoEntity implements Parcelable {

    /** A partner's video that is already published. */
    private static final int MODE_PARTICIPATE = 1;
    /** The current user's own video, still being made. */
    private static final int MODE_PREVIEW = 2;

    private static final int STEP_RECORD = 1;
    private static final int STEP_PUBLISH = 2;
    private static final int STEP_EFFECT = 3;

    public int mode = MODE_PARTICIPATE;
    /** The page that shows this video now: record, publish or effect. */
    public int step;
    /** Position of this video in the work, counted from 1. */
    public int video_index;
    public long kugou_id;
    public String nick_name;
    public String link;
    public String cover;
    public String localPath;
    public long durationMs;

    public SVMultiShowVideoEntity() {
    }

    protected SVMultiShowVideoEntity(Parcel in) {
        mode = in.readInt();
        step = in.readInt();
        video_index = in.readInt();
        kugou_id = in.readLong();
        nick_name = in.readString();
        link = in.readString();
        cover = in.readString();
        localPath = in.readString();
        durationMs = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeInt(step);
        dest.writeInt(video_index);
        dest.writeLong(kugou_id);
        dest.writeString(nick_name);
        dest.writeString(link);
        dest.writeString(cover);
        dest.writeString(localPath);
        dest.writeLong(durationMs);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SVMultiShowVideoEntity> CREATOR = new Creator<SVMultiShowVideoEntity>() {
        @Override
        public SVMultiShowVideoEntity createFromParcel(Parcel in) {
            return new SVMultiShowVideoEntity(in);
        }

        @Override
        public SVMultiShowVideoEntity[] newArray(int size) {
            return new SVMultiShowVideoEntity[size];
        }
    };

    public static SVMultiShowVideoEntity from(int mode) {
        SVMultiShowVideoEntity entity = new SVMultiShowVideoEntity();
        entity.mode = mode;
        return entity;
    }

    public boolean isPreviewMode() {
        return mode == MODE_PREVIEW;
    }

    public boolean isRecordStep() {
        return step == STEP_RECORD;
    }

    public boolean isPublishStep() {
        return step == STEP_PUBLISH;
    }

    public boolean isEffectStep() {
        return step == STEP_EFFECT;
    }
}
