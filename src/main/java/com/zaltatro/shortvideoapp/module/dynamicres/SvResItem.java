/*
 * Describes one downloadable resource. Gson fills it from the config map, the manager then sets
 * resName and localPath from the map key, and it can be passed between Android components as a
 * Parcelable.
 */
package com.zaltatro.shortvideoapp.module.dynamicres;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

public class SvResItem implements Parcelable, ImageMarker {

    public String digest = "";   // md5
    public String url = "";  //下载链接
    public int version = 1;  //版本号
    public String resName = "";  // 资源名称；用于创建本地目录
    public String localPath = "";  // 资源下载下来后的本地路径

    public SvResItem(){}

    protected SvResItem(Parcel in) {
        digest = in.readString();
        url = in.readString();
        version = in.readInt();
        resName = in.readString();
        localPath = in.readString();
    }

    public static final Creator<SvResItem> CREATOR = new Creator<SvResItem>() {
        @Override
        public SvResItem createFromParcel(Parcel in) {
            return new SvResItem(in);
        }

        @Override
        public SvResItem[] newArray(int size) {
            return new SvResItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the same order the Parcel constructor reads them. Adding a field
        // means changing both methods in step, or every later field is read into the wrong slot.
        dest.writeString(digest);
        dest.writeString(url);
        dest.writeInt(version);
        dest.writeString(resName);
        dest.writeString(localPath);
    }
}
