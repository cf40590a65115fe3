/*
 * Parcelable holder of four bank account strings. The parcel constructor reads them in the same
 * order that writeToParcel writes them. isIncomplete reports whether any field is missing.
 */
package com.zaltatro.moe.plan.entity

import android.os.Parcel
import android.os.Parcelable

/**
 * 描述：银行账户信息
 */
data class BankInfoEntity(
        val bank_no: String?,
        val bank_name: String?,
        val bank_sub_name: String?,
        val bank_location: String?
) : Parcelable {
    /**
     * The read order must match writeToParcel exactly, or the fields come back swapped.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString())

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bank_no)
        parcel.writeString(bank_name)
        parcel.writeString(bank_sub_name)
        parcel.writeString(bank_location)
    }

    /**
     * Naming the companion CREATOR exposes it as the static field that Parcelable lookup requires.
     */
    companion object CREATOR : Parcelable.Creator<BankInfoEntity> {
        override fun createFromParcel(parcel: Parcel): BankInfoEntity = BankInfoEntity(parcel)
        override fun newArray(size: Int): Array<BankInfoEntity?> = arrayOfNulls(size)
    }

    /**
     * True if any field is null or empty; for example, bank_location "" makes it true even when
     * the other three are set.
     */
    fun isIncomplete(): Boolean {
        return bank_name.isNullOrEmpty()
                || bank_no.isNullOrEmpty()
                || bank_sub_name.isNullOrEmpty()
                || bank_location.isNullOrEmpty()
    }
}
