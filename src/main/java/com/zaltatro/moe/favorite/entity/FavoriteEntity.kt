/*
 * Holds one favorite folder as Gson reads it from the server's JSON keys, and lets it pass between
 * Android components as a Parcelable. The private flag is reached only through isPrivate and
 * setPrivate. setPrivate stores 1 or 0, and type 1 marks the default folder. Parcelling writes all
 * seven fields in declaration order, and CREATOR rebuilds an instance through the Parcel
 * constructor.
 */
package com.zaltatro.moe.favorite.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.base.BaseEntity

data class FavoriteEntity (
    @SerializedName("id") var id: Int = -1,
    @SerializedName("title") var title: String ?= null,
    @SerializedName("cover_img") var cover: String ?= null,
    @SerializedName("is_private") private var privateFlag: Int = 0,
    @SerializedName("collect_post_num") var count: Int = 0,
    @SerializedName("folder_type") var type: Int = -1,
    @SerializedName("max_folder_num") var max_folder_num: Int = 6
) : Parcelable, BaseEntity {

    fun isDefault() = type == 1

    /**
     * Only exactly 1 counts as private, so any other stored value, such as 2, reads as public.
     */
    fun isPrivate() = privateFlag == 1

    fun setPrivate(isPrivate: Boolean) {
        privateFlag = if (isPrivate) 1 else 0
    }

    // max_folder_num is parcelled after type
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    /**
     * The write order must match the read order in the Parcel constructor: id, title, cover,
     * privateFlag, count, type, max_folder_num.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(cover)
        // The raw flag is written, so a value such as 2 survives the round trip even though
        // isPrivate reports false for it.
        parcel.writeInt(privateFlag)
        parcel.writeInt(count)
        parcel.writeInt(type)
        parcel.writeInt(max_folder_num)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FavoriteEntity> = object : Parcelable.Creator<FavoriteEntity> {
            override fun createFromParcel(source: Parcel): FavoriteEntity = FavoriteEntity(source)
            // Slots start as null, which is why the array element type is nullable.
            override fun newArray(size: Int): Array<FavoriteEntity?> = arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "FavoriteEntity(id=$id, title=$title, cover=$cover, private=$privateFlag, count=$count, type=$type, max_folder_num=$max_folder_num)"
    }

}
