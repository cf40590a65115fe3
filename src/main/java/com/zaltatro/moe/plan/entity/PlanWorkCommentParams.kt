/*
 * Carries a tab index, a train id, support and discuss comment figures, and a user id between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor must keep the same
 * order of the six values. Otherwise values land in the wrong fields, for example
 * supportCommentScore read as an int.
 */
package com.zaltatro.moe.plan.entity

import android.os.Parcel
import android.os.Parcelable

class PlanWorkCommentParams(
        val mainTabIndex: Int,
        val trainId: String?,
        val supportCommentCount: Int,
        val supportCommentScore: Float,
        val discussCommentCount: Int,
        val userId: String?
) : Parcelable {

    /**
     * Reads in write order: int, string, int, float, int, string.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readFloat(),
            parcel.readInt(),
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(mainTabIndex)
        parcel.writeString(trainId)
        parcel.writeInt(supportCommentCount)
        parcel.writeFloat(supportCommentScore)
        parcel.writeInt(discussCommentCount)
        parcel.writeString(userId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PlanWorkCommentParams> {

            override fun createFromParcel(parcel: Parcel): PlanWorkCommentParams {
                return PlanWorkCommentParams(parcel)
            }

            override fun newArray(size: Int): Array<PlanWorkCommentParams?> {
                return arrayOfNulls(size)
            }
        }
    }
}
