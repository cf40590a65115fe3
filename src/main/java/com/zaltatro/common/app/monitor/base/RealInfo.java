/*
 * Holds a status, progress, error code and timestamp so Android can pass them between components
 * as a Parcelable; the Parcel constructor reads the fields back in the order that writeToParcel
 * writes them.
 */
package com.zaltatro.common.app.monitor.base;

import android.os.Parcel;
import android.os.Parcelable;

public class RealInfo implements Parcelable {

    private int status;
    private float progress;
    private int errorCode;
    private long timestamp;

    public RealInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeFloat(this.progress);
        dest.writeInt(this.errorCode);
        dest.writeLong(this.timestamp);
    }

    /**
     * Reads int, float, int, long in the same order as writeToParcel; changing the order on either
     * side shifts every later field.
     */
    protected RealInfo(Parcel in) {
        this.status = in.readInt();
        this.progress = in.readFloat();
        this.errorCode = in.readInt();
        this.timestamp = in.readLong();
    }

    public static final Parcelable.Creator<RealInfo> CREATOR = new Parcelable.Creator<RealInfo>() {
        @Override
        public RealInfo createFromParcel(Parcel source) {
            return new RealInfo(source);
        }

        @Override
        public RealInfo[] newArray(int size) {
            return new RealInfo[size];
        }
    };
}
