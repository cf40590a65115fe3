/*
 * A Parcelable record of one quiz round: its id, term, dates, texts, status, bonus, button and
 * withdraw links, the nested question with its options, and the player's answer and choice. The
 * Parcel constructor and writeToParcel must handle the fields in exactly the same order and with
 * the same types, because a Parcel is read back by position. That order differs from the field
 * declaration order.
 */
package com.zaltatro.shortvideoapp.module.player.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

public class SVActQuestion implements Parcelable, ImageMarker {
    public String questionId;//本期ID
    public int term;//期号
    public String startDate;//开始时间
    public String endDate;//结束时间
    public String activityText;
    public String termText;//期号文案
    public int status;//状态
    public String withdrawLink;//提现链接
    public int kugouId;//酷狗ID
    public String text;
    public float bonus;//答题奖励
    public String buttonText;//按钮文案
    public String buttonLink;//按钮链接
    public SVActQuestionList question;//问题内容
    public String answer;//玩家答案
    public String userOption;//玩家的选项
    public String publishTimeText;//题目发布时间
    public String commitSuccessStr;//答案提交成功提示

    public SVActQuestion() {
    }

    /**
     * Reads in the order writeToParcel writes. A new field must go at the same position in both
     * methods, or every later value is read misaligned.
     */
    protected SVActQuestion(Parcel in) {
        questionId = in.readString();
        term = in.readInt();
        startDate = in.readString();
        endDate = in.readString();
        termText = in.readString();
        status = in.readInt();
        // The nested question is rebuilt with SVActQuestionList's class loader; a null written by
        // writeToParcel reads back as null.
        question = in.readParcelable(SVActQuestionList.class.getClassLoader());
        answer = in.readString();
        text = in.readString();
        publishTimeText = in.readString();
        activityText = in.readString();
        userOption = in.readString();
        bonus = in.readFloat();
        kugouId = in.readInt();
        buttonText = in.readString();
        buttonLink = in.readString();
        withdrawLink = in.readString();
        commitSuccessStr = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelableFlags) {
        dest.writeString(questionId);
        dest.writeInt(term);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(termText);
        dest.writeInt(status);
        // The flags are passed through to the nested SVActQuestionList.
        dest.writeParcelable(question, parcelableFlags);
        dest.writeString(answer);
        dest.writeString(text);
        dest.writeString(publishTimeText);
        dest.writeString(activityText);
        dest.writeString(userOption);
        dest.writeFloat(bonus);
        dest.writeInt(kugouId);
        dest.writeString(buttonText);
        dest.writeString(buttonLink);
        dest.writeString(withdrawLink);
        dest.writeString(commitSuccessStr);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds instances from a Parcel through this Creator, which must stay public static
     * final and be named CREATOR.
     */
    public static final Parcelable.Creator<SVActQuestion> CREATOR = new Parcelable.Creator<SVActQuestion>() {
        @Override
        public SVActQuestion createFromParcel(Parcel in) {
            return new SVActQuestion(in);
        }

        @Override
        public SVActQuestion[] newArray(int size) {
            return new SVActQuestion[size];
        }
    };
}
