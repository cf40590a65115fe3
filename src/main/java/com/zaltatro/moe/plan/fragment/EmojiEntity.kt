/*
 * Parcelable value holding one kaomoji title so a list of them can travel through fragment
 * arguments.
 */
package com.zaltatro.moe.plan.fragment

import android.os.Parcel
import android.os.Parcelable

import com.zaltatro.moe.base.BaseEntity

data class EmojiEntity(val title: String?) : Parcelable, BaseEntity {
    /**
     * Reads exactly the one string written by writeToParcel; both must stay in the same order if
     * fields are added.
     */
    constructor(parcel: Parcel) : this(parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes it the static field Android looks up when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<EmojiEntity> {
        override fun createFromParcel(parcel: Parcel): EmojiEntity {
            return EmojiEntity(parcel)
        }

        override fun newArray(size: Int): Array<EmojiEntity?> {
            return arrayOfNulls(size)
        }
    }

}
