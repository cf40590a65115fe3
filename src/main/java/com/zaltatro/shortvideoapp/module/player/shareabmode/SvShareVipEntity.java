/*
 * Holds one reward result (binding flags, prize, success flag, code, reason and ids) and carries
 * it through a Parcel. writeToParcel and the Parcel constructor must use the same field order and
 * types, with booleans stored as single bytes.
 */
package com.zaltatro.shortvideoapp.module.player.shareabmode;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/**
 * 分享抽vip
 */

public class SvShareVipEntity implements Parcelable, ImageMarker {

    public boolean bind_mobile;//是否是绑定手机
    public boolean bind_mobile_ok;//是否绑定成功
    /**
     * The string fields start empty, but after unparceling they hold whatever was written, which
     * can be null.
     */
    public String prize = "";//奖品名称
    public long prize_id;//抽奖id
    public boolean success;//抽奖是否成功
    public String vip_code = "";//vip码
    public String reson = "";//失败原因
    public long award_id;//奖励id

    public SvShareVipEntity() {
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order is bind_mobile, bind_mobile_ok, prize, prize_id, success, vip_code, reson,
        // award_id; any new field must take the same position in the Parcel constructor.
        dest.writeByte(this.bind_mobile ? (byte) 1 : (byte) 0);
        dest.writeByte(this.bind_mobile_ok ? (byte) 1 : (byte) 0);
        dest.writeString(this.prize);
        dest.writeLong(this.prize_id);
        dest.writeByte(this.success ? (byte) 1 : (byte) 0);
        dest.writeString(this.vip_code);
        dest.writeString(this.reson);
        dest.writeLong(this.award_id);
    }

    protected SvShareVipEntity(Parcel parcel){
        // Any non-zero byte reads as true, which matches the 1 and 0 written above.
        this.bind_mobile = parcel.readByte() != 0;
        this.bind_mobile_ok = parcel.readByte() != 0;
        this.prize = parcel.readString();
        this.prize_id = parcel.readLong();
        this.success = parcel.readByte() != 0;
        this.vip_code = parcel.readString();
        this.reson = parcel.readString();
        this.award_id = parcel.readLong();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances, and newArray supplies typed
     * arrays.
     */
    public static final Parcelable.Creator<SvShareVipEntity> CREATOR = new Creator<SvShareVipEntity>(){

        @Override
        public SvShareVipEntity createFromParcel(Parcel source) {
            return new SvShareVipEntity(source);
        }

        @Override
        public SvShareVipEntity[] newArray(int size) {
            return new SvShareVipEntity[size];
        }

    };
}
