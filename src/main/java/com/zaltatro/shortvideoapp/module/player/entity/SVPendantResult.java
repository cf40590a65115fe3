/*
 * A Parcelable video pendant: id, icon, type, H5 link and the quick-answer flag. update copies all
 * five fields from another instance into this one. The Parcel constructor reads them in the same
 * order writeToParcel writes them.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/**
 * 类描述:视频挂件
 */
public class SVPendantResult implements Parcelable, ImageMarker {


    /**
     * 本期挂件id
     */
    public String pendantId;
    /**
     * 本期挂件icon
     */
    public String icon;
    /**
     * 挂件的类型
     */
    public int type;

    /***h5挂件链接
     */
    public String link;

    /**
     * 标识h5挂件是否需要抢答
     */
    public int showQuestion;

    public SVPendantResult() {
    }

    /**
     * Copies field by field into this object, so every holder of this reference sees the new
     * values. A null result throws NullPointerException. A field added to the class must also be
     * copied here.
     */
    public void update(SVPendantResult result) {
        this.pendantId = result.pendantId;
        this.icon = result.icon;
        this.type = result.type;
        this.link = result.link;
        this.showQuestion = result.showQuestion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pendantId);
        dest.writeString(this.icon);
        dest.writeInt(this.type);
        dest.writeString(this.link);
        dest.writeInt(this.showQuestion);
    }

    /**
     * Reads string, string, int, string, int, matching writeToParcel exactly.
     */
    protected SVPendantResult(Parcel in) {
        this.pendantId = in.readString();
        this.icon = in.readString();
        this.type = in.readInt();
        this.link = in.readString();
        this.showQuestion = in.readInt();
    }

    public static final Creator<SVPendantResult> CREATOR = new Creator<SVPendantResult>() {
        @Override
        public SVPendantResult createFromParcel(Parcel source) {
            return new SVPendantResult(source);
        }

        @Override
        public SVPendantResult[] newArray(int size) {
            return new SVPendantResult[size];
        }
    };
}
