/*
 * Carries a title and a web URL between Android components through a Parcel. The Parcel
 * constructor must read the two strings in the same order that writeToParcel writes them, and
 * CREATOR exposes that constructor to the framework.
 */
package com.zaltatro.moe.common.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * @description 协议实体
 */
data class ProtocolEntity(val title: String?, val webUrl: String?): Parcelable {

    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(webUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = ProtocolCreator()
    }


    class ProtocolCreator: Parcelable.Creator<ProtocolEntity> {
        override fun createFromParcel(source: Parcel): ProtocolEntity {
            return ProtocolEntity(source)
        }

        override fun newArray(size: Int): Array<ProtocolEntity?> {
            return arrayOfNulls(size)
        }
    }
}
