/*
 * A Parcelable answer option: its option label, its content text and a participant count. It is
 * written and read as content, option, people, which is not the declaration order. Both methods
 * must keep that same sequence.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

public class SVActQuestionOpt implements Parcelable, ImageMarker {
    public String option;//问题选项
    public String content;//选项内容
    public int people;//参与人数

    /**
     * Both content and option are strings, so reading them in swapped order would not fail; it
     * would silently exchange their values.
     */
    protected SVActQuestionOpt(Parcel in) {
        content = in.readString();
        option = in.readString();
        people = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(option);
        dest.writeInt(people);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<SVActQuestionOpt> CREATOR = new Parcelable.Creator<SVActQuestionOpt>() {
        @Override
        public SVActQuestionOpt createFromParcel(Parcel in) {
            return new SVActQuestionOpt(in);
        }

        @Override
        public SVActQuestionOpt[] newArray(int size) {
            return new SVActQuestionOpt[size];
        }
    };
}
