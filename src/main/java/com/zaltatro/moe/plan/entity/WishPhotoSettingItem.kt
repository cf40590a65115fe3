/*
 * Image entries for wish photo settings. Each one points at a local file or a remote url and can
 * pass through Parcel. CoverPhoto resolves a Uri lazily, prefers the file over the url, and drops
 * its cached Uri whenever the file changes. CustomPhoto adds a level, a free flag and a price, and
 * setting the free flag resets the price to the invalid value. Each class writes its own fields
 * after its parent's, and its Parcel constructor reads them back in that same order.
 */
package com.zaltatro.moe.plan.entity

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.zaltatro.moe.community.entity.MoeImage
import java.io.File

interface WishPhotoSettingItem {

    open class CoverPhoto : MoeImage, Parcelable, WishPhotoSettingItem {

        @Transient
        private var _uri: Uri? = null

        var file: File? = null
            set(value) {
                field = value
                _uri = null
            }

        val uri: Uri?
            get() {
                // A null result is not cached, so with neither file nor url every read tries
                // again.
                if (_uri == null) {
                    _uri = file?.let { Uri.fromFile(it) } ?: if (url.isNullOrEmpty()) null else Uri.parse(
                        url
                    )
                }
                return _uri
            }

        /**
         * A null or empty path leaves file null, so uri and realImgUrl fall back to the inherited
         * url.
         */
        constructor(photo: String?) {
            if (!photo.isNullOrEmpty()) {
                this.file = File(photo)
            }
        }

        constructor(photo: File) {
            this.file = photo
        }

        /**
         * Reads the parent fields first and then the file path that writeToParcel writes last. A
         * null or empty path leaves file null.
         */
        constructor(parcel: Parcel) : super(parcel) {
            val file = parcel.readString()
            if (!file.isNullOrEmpty()) {
                this.file = File(file)
            }
        }

        /**
         * Remote image: file stays null, so uri parses url.
         */
        constructor(url: String?, size: String?) : super(url, size) {
            file = null
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeString(file?.absolutePath)
        }

        /**
         * Returns the file's absolute path if a file is set, else url, or an empty string when url
         * is null or empty.
         */
        fun realImgUrl(): String {
            return file?.absolutePath ?: if (url.isNullOrEmpty()) "" else url
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<CoverPhoto> = object : Parcelable.Creator<CoverPhoto> {
                override fun createFromParcel(source: Parcel): CoverPhoto {
                    return CoverPhoto(source)
                }

                override fun newArray(size: Int): Array<CoverPhoto?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    class CustomPhoto : CoverPhoto, Parcelable {
        var level = 0
        var isFree = true
            set(value) {
                field = value
                if (value) {
                    price = INVALID_PRICE_VAL
                }
            }
        var price = INVALID_PRICE_VAL

        constructor(photo: String?) : super(photo)
        constructor(photo: File) : super(photo)
        /**
         * Reads level, free flag and price in writeToParcel's order after the parent data. The
         * isFree setter may reset price, but the stored price read next overwrites it.
         */
        constructor(parcel: Parcel) : super(parcel) {
            level = parcel.readInt()
            isFree = parcel.readByte() != 0.toByte()
            price = parcel.readFloat()
        }

        constructor(url: String?, size: String?, level: Int, isFree: Boolean, price: Float) : super(
            url,
            size
        ) {
            // Negative levels are clamped, so -2 becomes 0. isFree is assigned before price, so an
            // explicit price wins over the setter's reset.
            this.level = if (level < 0) 0 else level
            this.isFree = isFree
            this.price = price
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeInt(level)
            dest.writeByte((if (isFree) 1 else 0).toByte())
            dest.writeFloat(price)
        }

        companion object {
            /**
             * Same -1 value as WishPhotoDetailImage.INVALID_PRICE_VAL, but declared separately.
             */
            const val INVALID_PRICE_VAL = -1f

            @JvmField
            val CREATOR: Parcelable.Creator<CustomPhoto> = object : Parcelable.Creator<CustomPhoto> {
                override fun createFromParcel(source: Parcel): CustomPhoto {
                    return CustomPhoto(source)
                }

                override fun newArray(size: Int): Array<CustomPhoto?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
