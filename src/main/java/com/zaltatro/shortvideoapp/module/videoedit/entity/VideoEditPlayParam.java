/*
 * Holds one clip's editing and playback state (source path, trim times, play position, selection,
 * smart-clip range, transition choice, and the picture-motion and split-screen nodes) and carries
 * it across Parcels. writeToParcel and updateFrom form a matched pair: the superclass fields go
 * first, then this class's fields in a fixed order. cloneFrom relies on that pair to deep-copy
 * another instance. The update overloads and copy take chosen fields from other models, while
 * initDynamicPicNode builds the motion node from the clip's duration and image flag.
 */
package com.zaltatro.shortvideoapp.module.videoedit.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.material.model.bean.VideoMaterialEntity;
import com.zaltatro.shortvideo.common.d.a.ImageMarker;
import com.zaltatro.shortvideoapp.module.audiocollection.entity.AudioEntity;
import com.zaltatro.shortvideoapp.module.videoedit.dynamicpic.SvPictureDynamicManager;
import com.zaltatro.shortvideoapp.module.videoedit.dynamicpic.SvPictureDynamicParamNode;
import com.zaltatro.shortvideoapp.module.videotemplate.ImportMaterial;
import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;

public class VideoEditPlayParam extends ImportMaterial implements Parcelable, ImageMarker {
    public String path;
    public long mCurPlayPosition;
    public int itemIndex;
    /**
     * Volatile so a write from one thread is seen by readers on others; it starts at -1 and both
     * copy paths carry it over.
     */
    public volatile int playState = -1;
    public boolean isSelect;
    //图片特效：动态效果参数
    public SvPictureDynamicParamNode mDynamicParamNode;
    public boolean isClipping = false;//是否正在裁剪（拖动边框）
    public int transformType = -1;//转场特效是否选中类型
    /**
     * Set by update(ImportMaterial) when the trimmed range is shorter than the source; copy
     * carries it along with the smart-clip bounds.
     */
    public boolean isSmartSplit;
    public long smartClipStartTime;
    public long smartClipEndTime;
    /**
     * 智能裁剪偏移起点(相对于视频原来时长)
     */
    public long smartStartOffset;

    //分屏参数
    public SvSplitScreenParamNode mSplitScreenParamNode;

    /**
     * Starts with a split-screen node whose partCount is -1; the motion node stays null until
     * initDynamicPicNode runs.
     */
    public VideoEditPlayParam() {
        mSplitScreenParamNode = new SvSplitScreenParamNode();
        mSplitScreenParamNode.partCount = -1;
    }

    /**
     * Used by CREATOR; the split-screen node is not created here but comes from the Parcel, so it
     * is whatever was written there, null included.
     */
    protected VideoEditPlayParam(Parcel in) {
        updateFrom(in);
    }

    @Override
    protected void updateFrom(Parcel in) {
        super.updateFrom(in);
        path = in.readString();
        mCurPlayPosition = in.readLong();
        itemIndex = in.readInt();
        playState = in.readInt();
        isSelect = in.readByte() != 0;
        isSmartSplit = in.readByte() != 0;
        smartStartOffset = in.readLong();
        smartClipStartTime = in.readLong();
        smartClipEndTime = in.readLong();
        transformType = in.readInt();
        mDynamicParamNode = in.readParcelable(SvPictureDynamicParamNode.class.getClassLoader());
        mSplitScreenParamNode = in.readParcelable(SvSplitScreenParamNode.class.getClassLoader());
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<VideoEditPlayParam> CREATOR = new Creator<VideoEditPlayParam>() {
        @Override
        public VideoEditPlayParam createFromParcel(Parcel in) {
            return new VideoEditPlayParam(in);
        }

        @Override
        public VideoEditPlayParam[] newArray(int size) {
            return new VideoEditPlayParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(path);
        dest.writeLong(mCurPlayPosition);
        dest.writeInt(itemIndex);
        dest.writeInt(playState);
        dest.writeByte((byte) (isSelect ? 1 : 0));
        dest.writeByte((byte) (isSmartSplit ? 1 : 0));
        dest.writeLong(smartStartOffset);
        dest.writeLong(smartClipStartTime);
        dest.writeLong(smartClipEndTime);
        dest.writeInt(transformType);
        dest.writeParcelable(mDynamicParamNode, flags);
        dest.writeParcelable(mSplitScreenParamNode, flags);
    }

    //copy信息
    public void update(VideoEditPlayParam other) {
        path = other.path;
        startTime = other.startTime;
        duration = other.duration;
        mCurPlayPosition = other.mCurPlayPosition;
        itemIndex = other.itemIndex;
        playState = other.playState;
        smartStartOffset = other.smartStartOffset;
        if (mDynamicParamNode != null) {
            mDynamicParamNode.update(other.mDynamicParamNode);
        }
        if (mSplitScreenParamNode != null) {
            mSplitScreenParamNode.update(other.mSplitScreenParamNode);
        }
    }

    /**
     * Returns a new instance with the timing, play and smart-clip fields; it gets a fresh
     * split-screen node with partCount -1 and no motion node, whereas cloneFrom also brings both
     * nodes.
     */
    public VideoEditPlayParam copy() {
        VideoEditPlayParam out = new VideoEditPlayParam();
        out.path = path;
        out.startTime = startTime;
        out.endTime = endTime;
        out.duration = duration;
        out.sourceDuration = sourceDuration;
        out.mCurPlayPosition = mCurPlayPosition;
        out.itemIndex = itemIndex;
        out.playState = playState;
        out.isSmartSplit = isSmartSplit;
        out.smartClipStartTime = smartClipStartTime;
        out.smartClipEndTime = smartClipEndTime;
        out.smartStartOffset = smartStartOffset;
        return out;
    }

    /**
     * Takes source and timing fields from an import material and starts playback at the trim
     * start. Example: startTime 2000, endTime 5000 and sourceDuration 10000 give 3000 < 10000, so
     * the clip is marked as a smart split starting at 2000 with offset 0.
     */
    public void update(ImportMaterial other) {
        originalPath = other.originalPath;
        mergePath = other.mergePath;
        isImageType = other.isImageType;
        startTime = other.startTime;
        endTime = other.endTime;
        mCurPlayPosition = startTime;
        duration = other.duration;
        path = originalPath;
        angle = other.angle;
        sourceDuration = other.sourceDuration;
        loopCount = other.loopCount;
        if ((other.endTime - other.startTime) < other.sourceDuration) {
            isSmartSplit = true;
            smartClipStartTime = other.startTime;
            smartStartOffset = 0;
        }
    }

    /**
     * Fills from a material entity with its link as the path; it is always treated as video, and
     * the play position starts at startTime.
     */
    public void update(VideoMaterialEntity other) {
        originalPath = other.link;
        isImageType = false;
        startTime = other.startTime;
        endTime = other.endTime;
        mCurPlayPosition = startTime;
        duration = other.duration;
        path = originalPath;
        sourceDuration = other.sourceDuration;
    }

    /**
     * Deep-copies by writing other into a pooled Parcel, rewinding to 0 and reading it back
     * through updateFrom; nothing happens when other is null. The rewind before reading is needed
     * because writing leaves the position at the end of the data.
     */
    public void cloneFrom(VideoEditPlayParam other) {
        if (other != null) {
            Parcel parcel = Parcel.obtain();   //创建一个序列化的载体
            parcel.setDataPosition(0);
            other.writeToParcel(parcel, VideoEditPlayParam.PARCELABLE_WRITE_RETURN_VALUE);   //把other序列化到Parcel中
            parcel.setDataPosition(0);
            updateFrom(parcel);      //通过反序列化更新当前对象
            parcel.recycle();    //recycle()回收Parcel
        }
    }

    //初始化图片动感特效
    public void initDynamicPicNode(AudioEntity entity, boolean isAllSmartClip) {
        mDynamicParamNode = SvPictureDynamicManager.getInstance().createParamNode(duration);
        mDynamicParamNode.isImage = isImageType;//是否图片
        mDynamicParamNode.isGlobalDynamic = isAllSmartClip;//是否全局动感
        if (isImageType) {
            if (entity != null) {
                mDynamicParamNode.speed = entity.getBpm_type();
            }
            else {
                mDynamicParamNode.speed = 0;
                mDynamicParamNode.type = 0;
            }
        }
        else {
            mDynamicParamNode.speed = -1;
            mDynamicParamNode.type = -1;
        }
        transformType = isAllSmartClip ? -2 : -1;
    }

    //初始化图片动感特效
    public void initDynamicPicNode(BeatEntity beatEntity) {
        mDynamicParamNode = SvPictureDynamicManager.getInstance().createParamNode(duration);
        mDynamicParamNode.isImage = isImageType;//是否图片
        mDynamicParamNode.isGlobalDynamic = !beatEntity.isTemplateType();//是否全局动感
        if (isImageType) {
            if (beatEntity.audio != null) {
                mDynamicParamNode.speed = beatEntity.audio.getBpm_type();
            }
            else {
                mDynamicParamNode.speed = 0;
                mDynamicParamNode.type = 0;
            }
        }
        else {
            mDynamicParamNode.speed = -1;
            mDynamicParamNode.type = -1;
        }
        transformType = mDynamicParamNode.isGlobalDynamic ? -2 : -1;
    }

    /**
     * Changes only the motion node's duration and is ignored while no node exists.
     */
    public void updateDynamicPicDuration(long duration) {
        if (mDynamicParamNode != null) {
            mDynamicParamNode.duration = duration;
        }
    }
}
