/*
 * Describes one entry of an edit-function menu: a name, a normal and a selected icon resource, an
 * enabled flag and an integer type. It can travel in a Parcel.
 */
package com.zaltatro.shortvideoapp.module.videoedit.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

public class VideoFunEntity implements Parcelable, ImageMarker {
    public String name;//名称
    public int iconRes;//图标
    public int iconSelectedRes;//点击后图标
    public boolean isEnabled = true;//是否启用
    public int type;

    public VideoFunEntity(int resId, int selectedResId, String name, int type) {
        this.iconRes = resId;
        this.iconSelectedRes = selectedResId;
        this.name = name;
        this.type = type;
    }

    /**
     * Leaves iconSelectedRes at 0, and a Parcel round trip then carries that 0.
     */
    public VideoFunEntity(int resId, String name, int type) {
        this.iconRes = resId;
        this.name = name;
        this.type = type;
    }

    /**
     * Reads name, icon, selected icon and type in the order writeToParcel writes them; isEnabled
     * is not part of the Parcel, so a rebuilt entry takes its default of true.
     */
    protected VideoFunEntity(Parcel in) {
        name = in.readString();
        iconRes = in.readInt();
        iconSelectedRes = in.readInt();
        type = in.readInt();
    }

    public static final Creator<VideoFunEntity> CREATOR = new Creator<VideoFunEntity>() {
        @Override
        public VideoFunEntity createFromParcel(Parcel in) {
            return new VideoFunEntity(in);
        }

        @Override
        public VideoFunEntity[] newArray(int size) {
            return new VideoFunEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(iconRes);
        dest.writeInt(iconSelectedRes);
        dest.writeInt(type);
    }
}
