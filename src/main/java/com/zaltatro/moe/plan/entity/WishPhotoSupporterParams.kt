/*
 * Parcelable set of values about one wish photo plan: ids, a full-set flag, an image-type flag,
 * the full price and its images. It is built from a WishPhotoDetailEntity or from a Parcel, and
 * writeToParcel emits fields in exactly the order the Parcel constructor reads them. The
 * unauthorized list and its count are recomputed from images on every access.
 */
package com.zaltatro.moe.plan.entity

import android.os.Parcel
import android.os.Parcelable

class WishPhotoSupporterParams(
    val planId: String?,
    val userId: String?,
    val canBuyFullSet: Boolean,
    val isLongImage: Boolean,
    val fullPrice: Float,
    var images: List<WishPhotoDetailImage>?
) : Parcelable {

    val unauthorizedImages: List<WishPhotoDetailImage>
        get() {
            // Builds a fresh list on each call, so changes to images show up at once, and null
            // images gives an empty list. It keeps the images whose isAuthorized is false.
            val result = mutableListOf<WishPhotoDetailImage>()
            images?.onEach { if (!it.isAuthorized) result.add(it) }
            return result
        }

    val unauthorizedCount: Int
        get() = unauthorizedImages.size

    /**
     * Must read in writeToParcel's order: two strings, two flag bytes, a float, then the typed
     * list. Reordering either side corrupts every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte(),
        parcel.readFloat(),
        parcel.createTypedArrayList(WishPhotoDetailImage.CREATOR)
    )

    /**
     * Maps trainId to planId and returnImages to images.
     */
    constructor(detail: WishPhotoDetailEntity) :
            this(
                detail.trainId,
                detail.userId,
                detail.canBuyFullSet(),
                detail.isNormalImageType(),
                detail.fullPrice,
                detail.returnImages
            )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(planId)
        parcel.writeString(userId)
        parcel.writeByte(if (canBuyFullSet) 1 else 0)
        parcel.writeByte(if (isLongImage) 1 else 0)
        parcel.writeFloat(fullPrice)
        // A null list is written as a marker that createTypedArrayList reads back as null.
        parcel.writeTypedList(images)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so Android finds the static CREATOR field that Parcelable
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<WishPhotoSupporterParams> {
        override fun createFromParcel(parcel: Parcel): WishPhotoSupporterParams {
            return WishPhotoSupporterParams(parcel)
        }

        override fun newArray(size: Int): Array<WishPhotoSupporterParams?> {
            return arrayOfNulls(size)
        }
    }
}
