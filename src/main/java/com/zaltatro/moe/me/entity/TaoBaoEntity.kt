/*
 * Holds one coupon record that MoneyEntity receives as a list from JSON. It implements Parcelable
 * by writing and reading its four fields in one fixed order, and CREATOR rebuilds an instance from
 * a parcel through the secondary constructor.
 */
package com.zaltatro.moe.me.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class TaoBaoEntity(@SerializedName("taobao_ticket_val") val taobao_ticket_val: String?,
                   @SerializedName("user_id") val user_id: String?,
                   @SerializedName("exchange_code") val exchange_code: String?,
                   @SerializedName("taobao_ticket_num") val taobao_ticket_num: Int) : Parcelable {


    /**
     * Reads the fields in exactly the order writeToParcel writes them: three strings, then an int.
     * Reordering either side would shift every value into the wrong field.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(taobao_ticket_val)
        parcel.writeString(user_id)
        parcel.writeString(exchange_code)
        parcel.writeInt(taobao_ticket_num)
    }

    /**
     * Zero means the parcel contents include no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TaoBaoEntity> {
        override fun createFromParcel(parcel: Parcel): TaoBaoEntity {
            return TaoBaoEntity(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, for the platform to fill.
         */
        override fun newArray(size: Int): Array<TaoBaoEntity?> {
            return arrayOfNulls(size)
        }
    }

}
