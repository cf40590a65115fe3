/*
 * Represents one supporter entry read from JSON and passed as a Parcelable. voteId and userId are
 * private, so only code inside this class can read them, yet they are still written to and read
 * from the parcel with the other fields.
 */
package com.zaltatro.moe.plan.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 支持者实体
 */
class SupporterEntity(

        /** 支持者投了多少钱 */
        @SerializedName(value = "money")
        val money: Float,

        @SerializedName(value = "vote_id")
        private val voteId: String?,

        /** 用户id */
        @SerializedName(value = "user_id")
        private val userId: String?,

        @SerializedName(value = "avatar")
        val avatar: String?,

        @SerializedName(value = "nickname")
        val nickname: String?,

        @SerializedName(value = "support_time")
        val supportTime: Long

): Parcelable {

    /**
     * Reads the float, the four strings and the long in the same order writeToParcel writes them.
     * The four strings share one type, so reordering them would raise no error but would silently
     * swap values.
     */
    constructor(parcel: Parcel) : this(
            parcel.readFloat(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readLong()) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(money)
        parcel.writeString(voteId)
        parcel.writeString(userId)
        parcel.writeString(avatar)
        parcel.writeString(nickname)
        parcel.writeLong(supportTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion named CREATOR becomes the static field Android uses to recreate supporters
     * from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<SupporterEntity> {
        override fun createFromParcel(parcel: Parcel): SupporterEntity {
            return SupporterEntity(parcel)
        }

        override fun newArray(size: Int): Array<SupporterEntity?> {
            return arrayOfNulls(size)
        }
    }

}
