/*
 * Makes an image URL and a toBuy flag passable between Android components as a Parcelable, written
 * and read back in the same field order.
 */
package com.zaltatro.moe.lookbigimg.entity

import android.os.Parcel
import android.os.Parcelable

data class LookImgEntity(val url: String? = "", val toBuy: Boolean = false) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readByte() != 0.toByte()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(url)
        // Stored as one byte, 1 or 0; reading treats any non-zero byte as true.
        parcel.writeByte(if (toBuy) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LookImgEntity> {
        override fun createFromParcel(parcel: Parcel): LookImgEntity {
            return LookImgEntity(parcel)
        }

        override fun newArray(size: Int): Array<LookImgEntity?> {
            return arrayOfNulls(size)
        }
    }

}
