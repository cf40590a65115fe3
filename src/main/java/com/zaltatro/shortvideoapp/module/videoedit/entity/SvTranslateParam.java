package com.zaltatro.shortvideoapp.module.videoedit.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.media.api.effect.TranslateParamNode;

/**
 * One transition of a published video as the record session keeps it: the filter type played
 * from startTime to endTime, in seconds. It is handed to the effect builder as a
 * TranslateParamNode.
 */
public class SvTranslateParam extends TranslateParamNode implements Parcelable {

    public SvTranslateParam() {
    }

    protected SvTranslateParam(Parcel in) {
        startTime = in.readFloat();
        endTime = in.readFloat();
        filterType = in.readInt();
    }

    public static final Creator<SvTranslateParam> CREATOR = new Creator<SvTranslateParam>() {
        @Override
        public SvTranslateParam createFromParcel(Parcel in) {
            return new SvTranslateParam(in);
        }

        @Override
        public SvTranslateParam[] newArray(int size) {
            return new SvTranslateParam[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(startTime);
        dest.writeFloat(endTime);
        dest.writeInt(filterType);
    }
}
