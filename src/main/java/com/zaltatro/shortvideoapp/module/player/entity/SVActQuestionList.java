/*
 * A Parcelable question made of a title and its list of SVActQuestionOpt options. It is written as
 * a string and then a typed list, and read back in that order.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

import java.util.List;

public class SVActQuestionList implements Parcelable, ImageMarker {

    public String title;//问题标题
    public List<SVActQuestionOpt>options;//问题的选项

    /**
     * The only declared constructor reads from a Parcel. createTypedArrayList rebuilds each option
     * through SVActQuestionOpt.CREATOR, keeping the list's order.
     */
    protected SVActQuestionList(Parcel in) {
        title = in.readString();
        options = in.createTypedArrayList(SVActQuestionOpt.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeTypedList(options);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SVActQuestionList> CREATOR = new Parcelable.Creator<SVActQuestionList>() {
        @Override
        public SVActQuestionList createFromParcel(Parcel in) {
            return new SVActQuestionList(in);
        }

        @Override
        public SVActQuestionList[] newArray(int size) {
            return new SVActQuestionList[size];
        }
    };
}
