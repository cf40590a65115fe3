/*
 * Models one song segment returned by the segment service: start and end in milliseconds, climax
 * and hot flags stored as 1/0 ints, a beats string, plus an attached material and a selection
 * flag. filter takes the segment list for a BeatEntity, drops segments that fall outside its
 * audio's beat timeline, then picks the default segment from the song's start offset or its first
 * climax and stores both the list and the index back on the BeatEntity. Parcel writes and the
 * parcel constructor read the same fields in the same order.
 */
package com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.material.model.bean.VideoMaterialEntity;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideo.common.utils.LogUtil;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.beats.timing.BeatTimings;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

import java.util.Iterator;
import java.util.List;

/**
 * Description: 音频自动切分返回数据mode
 */
public class AudioSegementEntity implements Parcelable, ImageMarker {

    private static final String TAG = "AudioSegementEntity";
    private String beats;
    private int end;
    private int is_climax;
    private int is_hot;
    private int opus;
    private int sid;
    private int start;
    public int best_media;

    public String getBeats() {
        return beats;
    }

    public void setBeats(String beats) {
        this.beats = beats;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    /**
     * Only the value 1 counts as a climax; any other value reads as false.
     */
    public boolean isClimax() {
        return is_climax == 1;
    }


    public boolean isHot() {
        return is_hot == 1;
    }


    public int getOpus() {
        return opus;
    }

    public void setOpus(int opus) {
        this.opus = opus;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public VideoMaterialEntity mMaterial;
    public boolean isSelected;

    public AudioSegementEntity() {
    }

    /**
     * 过滤掉超出节拍时间范围的分段数据，
     * 并设置默认选中的分段（偏移所在分段优先，否则为高潮分段）
     */
    public static void filter(BeatEntity beatEntity, List<AudioSegementEntity> mAudioSegements) {
        if (beatEntity == null || mAudioSegements == null) {
            return;
        }
        AudioEntity selectAudioEntity = beatEntity.audio;
        // Type-1 beats taken from time 0; only the last beat is used here, to find where the beat
        // timeline ends.
        List<Float> floats = BeatTimings.getBeatsFrom(selectAudioEntity, 1, 0);
        // start_offset is in seconds and is rounded to milliseconds, e.g. 12.5 gives 12500.
        int startOffset = Math.round(selectAudioEntity.start_offset * 1000);
        if (LogUtil.DEBUG) {
            LogUtil.debug(TAG, "start_offset: " + startOffset);
        }
        Iterator<AudioSegementEntity> iterator = mAudioSegements.iterator();
        // End of the beat timeline in ms; it stays 0 when there are no beats, which then removes
        // every segment whose end is above 0.
        int namxTime = 0;
        if (floats != null && !floats.isEmpty()) {
            namxTime = Math.round(floats.get(floats.size() - 1) * 1000);
        }
        while (iterator.hasNext()) {
            AudioSegementEntity thiz = iterator.next();
            // Removal goes through the iterator so the list can shrink while it is being walked.
            if (thiz.getStart() < 0 || thiz.getEnd() > namxTime) {
                iterator.remove();
            }
        }
        // -1 marks that no climax segment has been found yet; only the first climax is kept.
        int jClimax = -1;
        int offsetClimax = 0;
        // Records the first climax; with no start offset the walk stops there, otherwise it
        // continues until it reaches the segment containing the offset.
        for (int i = 0; i < mAudioSegements.size(); i++) {
            AudioSegementEntity thiz = mAudioSegements.get(i);
            if (thiz == null) {
                continue;
            }
            if (thiz.isClimax() && jClimax < 0) {
                // 有高潮位置
                if (LogUtil.DEBUG) {
                    LogUtil.debug(TAG, "jClimax: " + i + ",data=" + JsonUtils.toJson(mAudioSegements.get(i)));
                }
                jClimax = i;
                // 选择高潮位置
                if (startOffset <= 0) {
                    break;
                }
            }

            // 有偏移位置
            if (startOffset > 0 && startOffset >= thiz.getStart()) {
                if (startOffset < thiz.getEnd()) {
                    // 偏移在此段
                    if (LogUtil.DEBUG) {
                        LogUtil.debug(TAG, "offsetClimax: " + i + ",data=" + JsonUtils.toJson(mAudioSegements.get(i)));
                    }
                    offsetClimax = i;
                    break;
                }

            }
        }
        // A match at index 0 cannot be told apart from no match, so it falls back to the climax;
        // e.g. offset in segment 0 and climax at 3 gives index 3.
        if (offsetClimax > 0) {
            beatEntity.mDefaultIndx = offsetClimax;
        } else {
            // With no climax, jClimax is still -1 and the default index becomes 0.
            beatEntity.mDefaultIndx = Math.max(jClimax, 0);
        }
        // The BeatEntity receives the same list instance, already filtered in place.
        beatEntity.mAudioSegements = mAudioSegements;
    }

    /**
     * 返回时间长度
     */
    public long getSegmentDuration() {
        // Length in milliseconds, e.g. start 15000 and end 30000 give 15000.
        return end - start;
    }


    /**
     * Parcelable
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the reads in the parcel constructor.
        dest.writeString(this.beats);
        dest.writeInt(this.end);
        dest.writeInt(this.is_climax);
        dest.writeInt(this.is_hot);
        dest.writeInt(this.opus);
        dest.writeInt(this.sid);
        dest.writeInt(this.start);
        dest.writeInt(this.best_media);
        dest.writeParcelable(this.mMaterial, flags);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }

    protected AudioSegementEntity(Parcel in) {
        this.beats = in.readString();
        this.end = in.readInt();
        this.is_climax = in.readInt();
        this.is_hot = in.readInt();
        this.opus = in.readInt();
        this.sid = in.readInt();
        this.start = in.readInt();
        this.best_media = in.readInt();
        this.mMaterial = in.readParcelable(VideoMaterialEntity.class.getClassLoader());
        this.isSelected = in.readByte() != 0;
    }

    public static final Creator<AudioSegementEntity> CREATOR = new Creator<AudioSegementEntity>() {
        @Override
        public AudioSegementEntity createFromParcel(Parcel source) {
            return new AudioSegementEntity(source);
        }

        @Override
        public AudioSegementEntity[] newArray(int size) {
            return new AudioSegementEntity[size];
        }
    };
}
