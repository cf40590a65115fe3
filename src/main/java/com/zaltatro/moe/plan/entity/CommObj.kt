/*
 * Wraps a reply count as a Parcelable and Serializable entity, and its parcel form is a single
 * int.
 */
package com.zaltatro.moe.plan.entity

import android.os.Parcel
import android.os.Parcelable
import com.zaltatro.moe.base.BaseEntity

/**
 * 描述：commObj 里的参数
 */
class CommObj(val reply_cnt : Int):Parcelable, BaseEntity, java.io.Serializable{
    /**
     * Reads the one int that writeToParcel writes.
     */
    constructor(source: Parcel) : this(source.readInt())

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(reply_cnt)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CommObj> = object : Parcelable.Creator<CommObj> {
            override fun createFromParcel(source: Parcel): CommObj = CommObj(source)
            override fun newArray(size: Int): Array<CommObj?> = arrayOfNulls(size)
        }
    }
}
