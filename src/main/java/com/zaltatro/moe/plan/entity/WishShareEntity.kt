/*
 * Parcelable snapshot of a wish for sharing: cover, author name and avatar, download url, current
 * and target money, and a style string. It can be built from a WishDetailEntity, taking the style
 * from the vote topic name. It derives the share of the target still missing as a percentage.
 */
package com.zaltatro.moe.plan.entity

import android.os.Parcel
import android.os.Parcelable
import kotlin.math.roundToInt

class WishShareEntity(
    val coverUrl: String?,
    val nickName: String?,
    val avatar: String?,
    val downloadUrl: String?,
    var curMoney: Float,
    val targetMoney: Float,
    val style: String?
) : Parcelable {

    /**
     * Reads in writeToParcel's order: four strings, two floats, then style.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readString()
    )

    val remainingPercent: Int
        get() {
            // The percent raised is rounded to the nearest integer and subtracted from 100, and a
            // target of 0 counts as 0 raised, which gives 100. Reaching or passing the target
            // gives 1, not 0. For example, 30 of 200 is 15 percent raised and gives 85, while
            // 199.5 of 200 rounds to 100 and gives 1.
            val r = (if (targetMoney == 0f) 0f else curMoney * 100 / targetMoney).roundToInt()
            if (r >= 100) return 1
            return 100 - r
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(coverUrl)
        parcel.writeString(nickName)
        parcel.writeString(avatar)
        parcel.writeString(downloadUrl)
        parcel.writeFloat(curMoney)
        parcel.writeFloat(targetMoney)
        parcel.writeString(style)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WishShareEntity> {
        override fun createFromParcel(parcel: Parcel): WishShareEntity {
            return WishShareEntity(parcel)
        }

        override fun newArray(size: Int): Array<WishShareEntity?> {
            return arrayOfNulls(size)
        }

        /**
         * A missing vote topic gives an empty style instead of null; other missing parts stay
         * null.
         */
        fun fromWishDetail(wishDetail: WishDetailEntity): WishShareEntity {
            return WishShareEntity(wishDetail.cover?.url,
                wishDetail.user?.nickname,
                wishDetail.user?.avatar,
                wishDetail.downUrl,
                wishDetail.curMoney,
                wishDetail.targetMoney,
                wishDetail.voteTopic?.name ?: ""
            )
        }
    }
}
