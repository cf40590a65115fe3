/*
 * A paid image in a wish photo detail that also serves as a plan list item and passes through
 * Parcel. All of its state lives in PaidMoeImage, and the companion holds shared count and price
 * constants.
 */
package com.zaltatro.moe.plan.entity

import android.os.Parcel
import android.os.Parcelable
import com.zaltatro.moe.community.entity.PaidMoeImage

class WishPhotoDetailImage : PaidMoeImage, PlanListItem {

    constructor(
        url: String?, size: String?, id: String?,
        rawUrl: String?,
        rawSize: String?,
        price: Float, fanLevel: Int, auth: Int) :
        super(url, size, id, rawUrl, rawSize, price, fanLevel, auth)

    /**
     * Only the parent reads and writes fields here, so the parent's Parcel order applies
     * unchanged.
     */
    constructor(parcel: Parcel) : super(parcel)

    companion object {

        const val COVER_COUNT = 3

        // The price constants come in pairs: each numeric value has a string twin below with the
        // same number.
        const val DEFAULT_PRICE_VAL = 1
        const val INVALID_PRICE_VAL = -1f

        const val DEFAULT_PRICE = "1"
        const val INVALID_PRICE = "-1"

        // @JvmField exposes CREATOR as the static field that Parcel looks up when it rebuilds
        // instances.
        @JvmField
        val CREATOR: Parcelable.Creator<WishPhotoDetailImage> = object : Parcelable.Creator<WishPhotoDetailImage> {
            override fun createFromParcel(source: Parcel): WishPhotoDetailImage {
                return WishPhotoDetailImage(source)
            }

            override fun newArray(size: Int): Array<WishPhotoDetailImage?> {
                return arrayOfNulls(size)
            }
        }
    }
}
