/*
 * Extends an image file with a price and a fans level, and carries both through a Parcel after the
 * parent's fields; both default to -1 when unset.
 */
package com.zaltatro.moe.community.entity

import android.os.Parcel
import android.os.Parcelable

class MoePlanWorkImageFile : MoeImageFile, Parcelable {

    var price: String? = "-1"
    var fansLevel: Int = -1

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel) {
        // Reads in the same order that writeToParcel writes, after super has consumed the parent's
        // fields; reordering would shift every value that follows.
        price = parcel.readString()
        fansLevel = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(price)
        parcel.writeInt(fansLevel)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MoePlanWorkImageFile> {
        override fun createFromParcel(parcel: Parcel): MoePlanWorkImageFile {
            return MoePlanWorkImageFile(parcel)
        }

        override fun newArray(size: Int): Array<MoePlanWorkImageFile?> {
            return arrayOfNulls(size)
        }
    }


}
