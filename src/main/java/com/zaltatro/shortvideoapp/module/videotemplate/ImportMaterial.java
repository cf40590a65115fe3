/*
 * Holds one imported clip or image for a template video: its source URI and path, trim window,
 * target play length, the length of the source itself, rotation and a loop factor.
 * convertMaterialItem builds one from a picked MaterialItem, resolving the file path and probing a
 * video's length when the item carries none. writeToParcel and updateFrom move the fields in one
 * fixed order, so a new field must go into both at the same position.
 */
package com.zaltatro.shortvideoapp.module.videotemplate;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.core.common.utils.ImageUtils;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideo.media.base.api.FfprobeApi;
import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.utils.MediaPathResolver;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;

public class ImportMaterial implements Parcelable, ImageMarker {
    public Uri uri;
    public String originalPath;
    public String mergePath;
    public long startTime;
    public long endTime;
    /**
     * Target play length in milliseconds; the 5000 default only survives when an instance is built
     * through the no-arg constructor and never filled.
     */
    public long duration = 5000;
    /**
     * Length of the source media in milliseconds; BeatTimings.computeLoopCount treats values of
     * 100 or less as too short to loop.
     */
    public long sourceDuration = 0;
    public boolean isImageType;
    public int angle;


    public String canvasMergePath;
    /**
     * Ratio of duration to sourceDuration, set by BeatTimings.computeLoopCount; 0 means the source
     * is played once without repeating.
     */
    public float loopCount;

    @Override
    public String toString() {
        return "ImportMaterial{" +
                ", originalPath='" + originalPath + '\'' +
                ", mergePath='" + mergePath + '\'' +
                ", startTime=" + startTime +
                ", duration=" + duration +
                ", sourceDuration=" + sourceDuration +
                ", isImageType=" + isImageType +
                ", angle=" + angle +
                '}';
    }

    public ImportMaterial() {
    }

    public static ImportMaterial convertMaterialItem(MaterialItem materialItem, long duration) {
        String path = MediaPathResolver.resolvePath(AppContext.getContext(), materialItem.uri);
        ImportMaterial material = new ImportMaterial();
        material.uri = materialItem.uri;
        material.originalPath = path;
        material.isImageType = materialItem.isImage();
        // A duration of 0 means no beat interval was available, so a default is used: 2000 ms for
        // an image, 3000 ms for a video.
        material.duration = duration == 0 ? (material.isImageType ? 2000 : 3000) : duration;
        // 图片根据路径获取旋转角度
        if (material.isImageType) {
            material.angle = ImageUtils.getRotation(material.originalPath);
        }
        material.startTime = materialItem.startTime;
        material.endTime = materialItem.endTime;
        // Only a video whose item has no length is probed; if the probe returns null,
        // sourceDuration is set equal to duration, so computeLoopCount sees no gap and gives
        // loopCount 0.
        if (materialItem.duration == 0 && !materialItem.isImage()) {
            MediaInfo mediaInfo = FfprobeApi.getMediaInfo(path);
            if (mediaInfo != null) {
                material.sourceDuration = (long) mediaInfo.duration;
            } else {
                material.sourceDuration = material.duration;
            }
        } else {
            // Images and items with a known length copy the item's own duration value unchanged.
            material.sourceDuration = materialItem.duration;
        }
        return material;
    }

    /**
     * ======================parcelable============================
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes must match the reads in updateFrom exactly.
        dest.writeParcelable(this.uri, flags);
        dest.writeString(this.originalPath);
        dest.writeString(this.mergePath);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeLong(this.duration);
        dest.writeLong(this.sourceDuration);
        dest.writeByte(this.isImageType ? (byte) 1 : (byte) 0);
        dest.writeInt(this.angle);
        dest.writeString(canvasMergePath);
        dest.writeFloat(loopCount);
    }

    /**
     * Refills every field from a parcel in the order writeToParcel wrote them; the parcel
     * constructor delegates here.
     */
    protected void updateFrom(Parcel in) {
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.originalPath = in.readString();
        this.mergePath = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.duration = in.readLong();
        this.sourceDuration = in.readLong();
        this.isImageType = in.readByte() != 0;
        this.angle = in.readInt();
        this.canvasMergePath = in.readString();
        loopCount = in.readFloat();
    }

    protected ImportMaterial(Parcel in) {
        updateFrom(in);
    }

    public static final Creator<ImportMaterial> CREATOR = new Creator<ImportMaterial>() {
        @Override
        public ImportMaterial createFromParcel(Parcel source) {
            return new ImportMaterial(source);
        }

        @Override
        public ImportMaterial[] newArray(int size) {
            return new ImportMaterial[size];
        }
    };
}
