/*
 * Carries one network-quality sample across a Parcel. The constructor rebuilds an instance from a
 * Parcel and writeToParcel flattens it. Each first delegates to AbsNetQualityData for the parent's
 * fields and then handles its own eleven fields.
 */
package com.zaltatro.apmlib.apm.netquality;

import android.os.Parcel;

public class NetQualityData extends AbsNetQualityData {
    private String carrierName;
    private int networkType;
    private long startTime;
    private long durationMs;
    private String host;
    private String ipAddress;
    private int signalStrength;
    private int qualityScore;
    private int errorCode;
    private int retryCount;
    private String extraInfo;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields go first, so the constructor's super(in) consumes exactly them before the
        // subclass reads begin.
        super.writeToParcel(dest, flags);
        // This write order is the wire format and differs from the declaration order. It must
        // match the reads in the constructor field by field, because a Parcel has no tags and one
        // swap shifts every later value.
        dest.writeString(this.carrierName);
        dest.writeInt(this.networkType);
        dest.writeLong(this.startTime);
        dest.writeInt(this.signalStrength);
        dest.writeString(this.ipAddress);
        dest.writeLong(this.durationMs);
        dest.writeInt(this.errorCode);
        dest.writeString(this.host);
        dest.writeString(this.extraInfo);
        dest.writeInt(this.retryCount);
        dest.writeInt(this.qualityScore);
    }

    public NetQualityData(Parcel in) {
        super(in);
        // Mirrors writeToParcel one for one, so a new field must be added at the same position in
        // both.
        this.carrierName = in.readString();
        this.networkType = in.readInt();
        this.startTime = in.readLong();
        this.signalStrength = in.readInt();
        this.ipAddress = in.readString();
        this.durationMs = in.readLong();
        this.errorCode = in.readInt();
        this.host = in.readString();
        this.extraInfo = in.readString();
        this.retryCount = in.readInt();
        this.qualityScore = in.readInt();
    }

}
