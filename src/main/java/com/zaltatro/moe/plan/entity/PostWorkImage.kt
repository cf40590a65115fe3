/*
 * Adds a post_id to MoeImage and carries it through Android parcels. The parcel constructor and
 * writeToParcel must keep the same order: superclass fields first, then postId as an int.
 */
package com.zaltatro.moe.plan.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.zaltatro.moe.community.entity.MoeImage

class PostWorkImage : MoeImage, Parcelable {

    /**
     * A companion named CREATOR is exposed as the static CREATOR field Android looks up.
     */
    companion object CREATOR : Parcelable.Creator<PostWorkImage> {
        override fun createFromParcel(parcel: Parcel): PostWorkImage {
            return PostWorkImage(parcel)
        }

        override fun newArray(size: Int): Array<PostWorkImage?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * The setter is private, so only Gson or the parcel constructor set it; the default is 0.
     */
    @SerializedName("post_id")
    var postId: Int = 0
        private set

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel) {
        postId = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(postId)
    }

    override fun describeContents(): Int {
        return 0
    }
}
