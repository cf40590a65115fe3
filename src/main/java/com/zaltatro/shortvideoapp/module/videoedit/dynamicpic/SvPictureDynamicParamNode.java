package com.zaltatro.shortvideoapp.module.videoedit.dynamicpic;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.media.api.effect.PictureDynamicParamNode;

/**
 * The dynamic-picture ("动感图片") state of one clip: whether the clip is an image, the speed taken
 * from the music's bpm type, the animation type (-1 for video clips), the clip duration and
 * whether the effect is switched on.
 */
public class SvPictureDynamicParamNode extends PictureDynamicParamNode implements Parcelable {
    public boolean isImage;
    public boolean isGlobalDynamic;
    public int speed;
    public int type;
    public long duration;
    public boolean enable;

    public SvPictureDynamicParamNode() {
    }

    /**
     * A copy of other; a null other gives a node with the defaults.
     */
    public SvPictureDynamicParamNode(SvPictureDynamicParamNode other) {
        copyFrom(other);
    }

    protected SvPictureDynamicParamNode(Parcel in) {
        isImage = in.readByte() != 0;
        isGlobalDynamic = in.readByte() != 0;
        speed = in.readInt();
        type = in.readInt();
        duration = in.readLong();
        enable = in.readByte() != 0;
    }

    public void copyFrom(SvPictureDynamicParamNode other) {
        if (other == null) {
            return;
        }
        isImage = other.isImage;
        isGlobalDynamic = other.isGlobalDynamic;
        speed = other.speed;
        type = other.type;
        duration = other.duration;
        enable = other.enable;
    }

    public void update(SvPictureDynamicParamNode other) {
        copyFrom(other);
    }

    public static final Creator<SvPictureDynamicParamNode> CREATOR = new Creator<SvPictureDynamicParamNode>() {
        @Override
        public SvPictureDynamicParamNode createFromParcel(Parcel in) {
            return new SvPictureDynamicParamNode(in);
        }

        @Override
        public SvPictureDynamicParamNode[] newArray(int size) {
            return new SvPictureDynamicParamNode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isImage ? 1 : 0));
        dest.writeByte((byte) (isGlobalDynamic ? 1 : 0));
        dest.writeInt(speed);
        dest.writeInt(type);
        dest.writeLong(duration);
        dest.writeByte((byte) (enable ? 1 : 0));
    }
}
