package com.zaltatro.fanxing.modul.verifycode.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of a third-party captcha: the ticket that the login request sends along with the
 * image verify code.
 */
public class ThirdVerifyInfo implements Parcelable {

    public static final Creator<ThirdVerifyInfo> CREATOR = new Creator<ThirdVerifyInfo>() {
        @Override
        public ThirdVerifyInfo createFromParcel(Parcel source) {
            return new ThirdVerifyInfo(source.readString());
        }

        @Override
        public ThirdVerifyInfo[] newArray(int size) {
            return new ThirdVerifyInfo[size];
        }
    };

    public String ticket;

    public ThirdVerifyInfo(String ticket) {
        this.ticket = ticket;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ticket);
    }
}
