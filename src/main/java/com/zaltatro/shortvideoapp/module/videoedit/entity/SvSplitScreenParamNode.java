package com.zaltatro.shortvideoapp.module.videoedit.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.media.api.effect.SplitScreenParamNode;

/**
 * The split-screen setting of one clip, kept with the clip and written into its Parcel.
 */
public class SvSplitScreenParamNode extends SplitScreenParamNode implements Parcelable {

    public SvSplitScreenParamNode() {
    }

    /**
     * A copy of other; a null other gives a node with no split.
     */
    public SvSplitScreenParamNode(SplitScreenParamNode other) {
        update(other);
    }

    protected SvSplitScreenParamNode(Parcel in) {
        partCount = in.readInt();
    }

    public void update(SplitScreenParamNode other) {
        if (other != null) {
            partCount = other.partCount;
        }
    }

    public static final Creator<SvSplitScreenParamNode> CREATOR = new Creator<SvSplitScreenParamNode>() {
        @Override
        public SvSplitScreenParamNode createFromParcel(Parcel in) {
            return new SvSplitScreenParamNode(in);
        }

        @Override
        public SvSplitScreenParamNode[] newArray(int size) {
            return new SvSplitScreenParamNode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(partCount);
    }
}
