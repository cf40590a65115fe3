/*
 * Holds one editing session: an optional audio track, an ordered list of segments on a shared
 * frame timeline, a session id and an lvid. Each lookup treats a segment as covering its start up
 * to, but not including, its end. The session is passed between screens as a Parcelable, and trans
 * turns it into an upload body.
 */
package com.zaltatro.svmontage;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.svmontage.upload.SMLvVideoBody;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SMLvSession implements Parcelable, ImageMarker {
    public AudioEntity mAudioEntity;
    public List<AudioSegementEntity> mVideoList;

    /**
     * Scans the list for the first segment with start <= frameStamp < end, after clamping negative
     * stamps to 0. With segments [0,30) and [30,60), stamp 30 gives the second segment and stamp
     * 60 gives null.
     */
    public AudioSegementEntity getVideo(int frameStamp) {
        if (mVideoList == null || mVideoList.isEmpty()) {
            return null;
        }

        if (frameStamp < 0) {
            frameStamp = 0;
        }

        for (AudioSegementEntity entity : mVideoList) {
            if (entity.getStart() <= frameStamp && entity.getEnd() > frameStamp) {
                return entity;
            }
        }
        return null;
    }

    public AudioSegementEntity getVideoByIndex(int index) {
        if (mVideoList == null || mVideoList.isEmpty() || index < 0 || index >= mVideoList.size()) {
            return null;
        }
        return mVideoList.get(index);
    }

    /**
     * Uses the same half-open match as getVideo but returns a position. A null or empty list gives
     * 0, and no match gives the list size, so with [0,30) and [30,60) a stamp of 75 yields 2,
     * which is not a valid index.
     */
    public int getIndex(int frameStamp) {
        if (mVideoList == null || mVideoList.isEmpty()) {
            return 0;
        }

        if (frameStamp < 0) {
            frameStamp = 0;
        }

        int index = 0;
        for (AudioSegementEntity entity : mVideoList) {
            if (entity.getStart() <= frameStamp && entity.getEnd() > frameStamp) {
                break;
            }
            index += 1;
        }
        return index;
    }

    public int getSegmentSize(){
        return mVideoList != null ? mVideoList.size() : 0;
    }
    /**
     * Total duration is the end of the last segment; 0 when the list is null or empty.
     */
    public int getSegmentDuration(){
        return mVideoList != null && !mVideoList.isEmpty() ? mVideoList.get(mVideoList.size() - 1).getEnd() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: audio, segment list, then session id.
        // lvid is not written, so a restored session has lvid 0.
        dest.writeParcelable(this.mAudioEntity, flags);
        dest.writeTypedList(this.mVideoList);
        dest.writeString(this.mSessionId);
    }

    public static final Creator<SMLvSession> CREATOR = new Creator<SMLvSession>() {
        @Override
        public SMLvSession createFromParcel(Parcel source) {
            return new SMLvSession(source);
        }

        @Override
        public SMLvSession[] newArray(int size) {
            return new SMLvSession[size];
        }
    };

    /**
     * A new session gets a random UUID string as its id; the Parcel constructor restores the saved
     * id instead.
     */
    public SMLvSession() {
        mSessionId = UUID.randomUUID().toString();
    }

    public String getSessionId() {
        return mSessionId;
    }

    public void setSessionId(String mSessionId) {
        this.mSessionId = mSessionId;
    }

    private String mSessionId;

    protected SMLvSession(Parcel in) {
        this.mAudioEntity = in.readParcelable(AudioEntity.class.getClassLoader());
        this.mVideoList = in.createTypedArrayList(AudioSegementEntity.CREATOR);
        this.mSessionId = in.readString();
    }

    /**
     * Returns false as soon as any segment is non-local or already has a videoId, so true means
     * every segment is local with an empty videoId.
     */
    public boolean isPrepared() {
        for (AudioSegementEntity entity : mVideoList) {
            boolean condition = (!entity.mMaterial.isLocal || !TextUtils.isEmpty(entity.mMaterial.videoId));
            if (condition) {
                return false;
            }
        }
        return true;
    }

    /**
     * Without audio, hash and mixsongid fall back to empty strings. Each segment adds one item
     * with its sid, duration and videoId, in list order.
     */
    public SMLvVideoBody trans() {
        SMLvVideoBody body = new SMLvVideoBody();
        body.lvid = lvid;
        body.hash = mAudioEntity != null ? mAudioEntity.hash : "";
        body.mixsongid = mAudioEntity != null ? mAudioEntity.album_audio_id : "";
        body.items = new ArrayList<>();
        for (AudioSegementEntity entity : mVideoList) {
            SMLvVideoBody.SMLvItem item = new SMLvVideoBody.SMLvItem();
            item.seq = entity.getSid();
            item.seq_duration = entity.getSegmentDuration();
            item.video_id = entity.mMaterial.videoId;
            body.items.add(item);
        }
        return body;
    }

    public long lvid;
}
