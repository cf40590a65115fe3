/*
 * Carries a recording's local path, length and hash as a RecordEntity that can also travel inside
 * a Parcel.
 */
package com.zaltatro.moe.community.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SendRecordEntity implements Parcelable,RecordEntity {
    public long recordLen;
    public String recordPath;
    public String recordHash;

    public SendRecordEntity() {}

    /**
     * Leaves recordHash null; only setRecordHash or a Parcel supplies it.
     */
    public SendRecordEntity(String recordPath, long recordLen) {
        this.recordPath = recordPath;
        this.recordLen = recordLen;
    }

    public void setRecordHash(String recordHash) {
        this.recordHash = recordHash;
    }

    //序列化
    protected SendRecordEntity(Parcel in) {
        // Fields are read in the order long, string, string, and writeToParcel must keep exactly
        // that order.
        recordLen = in.readLong();
        recordPath = in.readString();
        recordHash = in.readString();
    }

    public static final Creator<SendRecordEntity> CREATOR = new Creator<SendRecordEntity>() {
        @Override
        public SendRecordEntity createFromParcel(Parcel in) {
            return new SendRecordEntity(in);
        }

        @Override
        public SendRecordEntity[] newArray(int size) {
            return new SendRecordEntity[size];
        }
    };

    /**
     * Clears the length and path but keeps recordHash, and returns this so the call can be
     * chained. A reset entity reports length 0 and a null path.
     */
    public SendRecordEntity reset() {
        recordLen = 0;
        recordPath = null;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(recordLen);
        dest.writeString(recordPath);
        dest.writeString(recordHash);
    }

    @Override
    public long getRecordLen() {
        return recordLen;
    }

    @Override
    public String getPath() {
        return recordPath;
    }

    @Override
    public String getRecordHash() {
        return recordHash;
    }
}
