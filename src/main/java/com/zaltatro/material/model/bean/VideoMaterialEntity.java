package com.zaltatro.material.model.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zaltatro.fanxing.shortvideo.entity.RecordSession;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideoapp.module.videoedit.entity.VideoEditPlayParam;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.utils.MediaPathResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One video clip that can fill a segment of a montage: either a server material (videoId, link
 * and cover set by the server) or a local file picked from the gallery (isLocal, with a localId
 * until its upload gives it a videoId). Times and durations are in milliseconds.
 */
public class VideoMaterialEntity implements Parcelable, ImageMarker {
    public String videoId;
    public String localId;
    /** Play address: a URL for server materials, a file path for local ones. */
    public String link;
    public String firstFrameImg;
    public boolean isLocal;
    public long startTime;
    public long endTime;
    /** Length the clip must have in its segment. */
    public long duration;
    /** Length of the whole source video. */
    public long sourceDuration;
    public String mSessionTitle;
    private final List<VideoEditPlayParam> playParams = new ArrayList<>();

    public VideoMaterialEntity() {
    }

    /**
     * A local material from a gallery item: the path is resolved from its uri, and the item's
     * range and length are kept.
     */
    public VideoMaterialEntity(MaterialItem item) {
        isLocal = true;
        localId = UUID.randomUUID().toString();
        link = MediaPathResolver.resolvePath(AppContext.getContext(), item.uri);
        startTime = item.startTime;
        endTime = item.endTime;
        sourceDuration = item.duration;
    }

    /**
     * A local material for an edited clip that is about to be uploaded.
     */
    public static VideoMaterialEntity trans(VideoEditPlayParam param) {
        VideoMaterialEntity entity = new VideoMaterialEntity();
        entity.isLocal = true;
        entity.localId = UUID.randomUUID().toString();
        entity.link = param.originalPath;
        entity.startTime = param.startTime;
        entity.endTime = param.endTime;
        entity.duration = param.duration;
        entity.sourceDuration = param.sourceDuration;
        entity.addVideoEditPlayParam(param);
        return entity;
    }

    /**
     * The server id once known, else the local id.
     */
    public String getId() {
        return TextUtils.isEmpty(videoId) ? localId : videoId;
    }

    /**
     * Only a local file that exists can be uploaded.
     */
    public boolean checkValida() {
        return isLocal && !TextUtils.isEmpty(link) && new File(link).exists();
    }

    public void addVideoEditPlayParam(VideoEditPlayParam param) {
        if (param != null) {
            playParams.add(param);
        }
    }

    /**
     * The session the upload chain runs on: the file, its title and length, and the edit params
     * (the clip ranges) in its beat entity.
     */
    public RecordSession trans() {
        RecordSession session = new RecordSession();
        BeatEntity beatEntity = new BeatEntity();
        beatEntity.mEditPlayParamList = new ArrayList<>(playParams);
        session.setBeatEntity(beatEntity);
        session.setMergePath(link);
        session.setVideoTitle(mSessionTitle);
        session.setVideoDuration(duration);
        return session;
    }

    @Override
    public String toString() {
        return "VideoMaterialEntity{videoId='" + videoId + "', localId='" + localId
                + "', link='" + link + "', isLocal=" + isLocal + ", startTime=" + startTime
                + ", endTime=" + endTime + ", duration=" + duration
                + ", sourceDuration=" + sourceDuration + ", playParams=" + playParams.size() + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is the read order of the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoId);
        dest.writeString(localId);
        dest.writeString(link);
        dest.writeString(firstFrameImg);
        dest.writeByte(isLocal ? (byte) 1 : (byte) 0);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(duration);
        dest.writeLong(sourceDuration);
        dest.writeString(mSessionTitle);
        dest.writeTypedList(playParams);
    }

    protected VideoMaterialEntity(Parcel in) {
        videoId = in.readString();
        localId = in.readString();
        link = in.readString();
        firstFrameImg = in.readString();
        isLocal = in.readByte() != 0;
        startTime = in.readLong();
        endTime = in.readLong();
        duration = in.readLong();
        sourceDuration = in.readLong();
        mSessionTitle = in.readString();
        in.readTypedList(playParams, VideoEditPlayParam.CREATOR);
    }

    public static final Creator<VideoMaterialEntity> CREATOR = new Creator<VideoMaterialEntity>() {
        @Override
        public VideoMaterialEntity createFromParcel(Parcel source) {
            return new VideoMaterialEntity(source);
        }

        @Override
        public VideoMaterialEntity[] newArray(int size) {
            return new VideoMaterialEntity[size];
        }
    };
}
