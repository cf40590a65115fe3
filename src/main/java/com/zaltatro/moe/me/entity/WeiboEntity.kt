/*
 * Represents one post with its id, text, image URLs and a timestamp in seconds, and can be read
 * from JSON and passed as a Parcelable. The raw status field is private and is read and written
 * only through the isPublished Boolean, while date converts the stored seconds into a Date.
 */
package com.zaltatro.moe.me.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.base.BaseEntity
import java.util.Date

class WeiboEntity(
        @field:SerializedName("id") val id: String? = null,
        @field:SerializedName("status") private var status: Int = 0,
        @field:SerializedName("cont") val content: String? = null,
        @field:SerializedName("img_url") val images: List<String>? = null,
        @field:SerializedName("data_time") val dateTime: Long = 0
) : Parcelable, BaseEntity {

    /**
     * dateTime holds seconds, and multiplying by 1000 gives milliseconds, so 1500 becomes
     * Date(1500000). The product is a Long, so it cannot overflow Int.
     */
    val date
        get() = Date(dateTime * 1000)

    /**
     * Reads true only for status 1. Setting it writes 1 or 0, so after any set the status holds
     * one of those two values.
     */
    var isPublished
        get() = status == 1
        set(value) {
            status = if (value) 1 else 0
        }

    /**
     * The read order must match writeToParcel: string, int, string, string list, long. A null
     * images list written by writeStringList comes back as null from createStringArrayList.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.createStringArrayList(),
            parcel.readLong()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(status)
        parcel.writeString(content)
        parcel.writeStringList(images)
        parcel.writeLong(dateTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WeiboEntity> {
        override fun createFromParcel(parcel: Parcel): WeiboEntity {
            return WeiboEntity(parcel)
        }

        override fun newArray(size: Int): Array<WeiboEntity?> {
            return arrayOfNulls(size)
        }
    }
}
