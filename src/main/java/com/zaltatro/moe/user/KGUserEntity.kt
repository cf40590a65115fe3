/*
 * Holds a user's profile and token strings and passes them between Android components as a Parcel.
 * The secondary constructor reads the six strings in the same order that writeToParcel writes
 * them, and CREATOR hands that constructor to the platform.
 */
package com.zaltatro.moe.user

import android.os.Parcel
import android.os.Parcelable

import com.zaltatro.moe.base.BaseEntity

data class KGUserEntity (
        val avatar: String?,
        val birth: String?,
        val gender: String?,
        val kg_token: String?,
        val kg_user_id: String?,
        val nickname: String?
) : BaseEntity, Parcelable {
    /**
     * The read order must match writeToParcel exactly, because swapping two reads would silently
     * put values into the wrong properties.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString(),
            source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(avatar)
        writeString(birth)
        writeString(gender)
        writeString(kg_token)
        writeString(kg_user_id)
        writeString(nickname)
    }

    override fun describeContents() = 0

    companion object {
        const val ObjectFileName = "KGUserEntity"

        @JvmField
        val CREATOR: Parcelable.Creator<KGUserEntity> = object : Parcelable.Creator<KGUserEntity> {
            override fun createFromParcel(source: Parcel): KGUserEntity = KGUserEntity(source)
            override fun newArray(size: Int): Array<KGUserEntity?> = arrayOfNulls(size)
        }
    }
}
