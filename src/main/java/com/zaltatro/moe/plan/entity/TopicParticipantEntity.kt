/*
 * Wraps the avatar string of one topic participant, parsed from the avatar JSON key and parceled
 * as a single string.
 */
package com.zaltatro.moe.plan.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class TopicParticipantEntity(
        @SerializedName(value = "avatar")
        val avatar: String?
) : Parcelable {

    /**
     * Reads back the one string that writeToParcel writes; a null avatar comes back as null.
     */
    constructor(parcel: Parcel) : this(parcel.readString()) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(avatar)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TopicParticipantEntity> {
        override fun createFromParcel(parcel: Parcel): TopicParticipantEntity {
            return TopicParticipantEntity(parcel)
        }

        override fun newArray(size: Int): Array<TopicParticipantEntity?> {
            return arrayOfNulls(size)
        }
    }

}
