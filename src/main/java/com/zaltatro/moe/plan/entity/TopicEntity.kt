/*
 * Represents one topic read from JSON and passed as a Parcelable of five strings. role and brand
 * are private, and inside this class only writeToParcel reads them.
 */
package com.zaltatro.moe.plan.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class TopicEntity(

        @SerializedName(value = "role")
        private val role : String?,

        @SerializedName(value = "brand")
        private val brand : String?,

        @SerializedName(value = "img_url")
        val image : String?,

        @SerializedName(value = "name")
        val name : String?,

        @SerializedName(value = "topic_id")
        private val topicId : String?

) : Parcelable {

    /**
     * Gives outside code read-only access to the private topicId.
     */
    val id : String?
        get() = topicId

    /**
     * All five fields are strings, so the read order must match writeToParcel exactly; otherwise
     * values land in the wrong fields without any error.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(role)
        parcel.writeString(brand)
        parcel.writeString(image)
        parcel.writeString(name)
        parcel.writeString(topicId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TopicEntity> {
        override fun createFromParcel(parcel: Parcel): TopicEntity {
            return TopicEntity(parcel)
        }

        override fun newArray(size: Int): Array<TopicEntity?> {
            return arrayOfNulls(size)
        }
    }

}
