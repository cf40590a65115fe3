/*
 * Describes one reward tier. It is parsed from JSON through the SerializedName keys and passed as
 * a Parcelable whose constructor reads a float, an int and three strings in the order
 * writeToParcel writes them.
 */
package com.zaltatro.moe.plan.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class RewardEntity(

        /** 金额 */
        @SerializedName(value = "money")
        val money: Float,

        /** 数量 */
        @SerializedName(value = "num")
        val count: Int,

        @SerializedName(value = "txt")
        val desc: String?,

        @SerializedName(value = "title")
        val title: String?,

        @SerializedName(value = "return_id")
        val returnId: String?

) : Parcelable {

    /**
     * True only when returnId is exactly the string "1"; null or any other value gives false.
     */
    fun isReturnItem() : Boolean {
        return returnId == "1"
    }

    constructor(parcel: Parcel) : this(
            parcel.readFloat(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(money)
        parcel.writeInt(count)
        parcel.writeString(desc)
        parcel.writeString(title)
        parcel.writeString(returnId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion object CREATOR makes Kotlin emit the static CREATOR field that
     * Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<RewardEntity> {
        override fun createFromParcel(parcel: Parcel): RewardEntity {
            return RewardEntity(parcel)
        }

        override fun newArray(size: Int): Array<RewardEntity?> {
            return arrayOfNulls(size)
        }
    }

}
