/*
 * Holds one account-search result, parsed from JSON by Gson through the SerializedName keys, and
 * lets it be passed between Android components as a Parcelable. The secondary constructor and
 * writeToParcel must keep the same field order, and CREATOR rebuilds instances from a Parcel
 * through that constructor. Equality and hashing compare all six fields by value.
 */
package com.zaltatro.moe.login.findaccount.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class SearchAccountInfoEntity(
        @SerializedName("is_kg2")
        val mIskg2:Int,@SerializedName("user_id")
        val mUserId:String?,@SerializedName("mobile")
        val mobile:String?,@SerializedName("reg_type")
        val  mRegType:Int,@SerializedName("is_find")
        val mIsFind:Int,@SerializedName("nickname")
        val mNickName:String?):Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them (int, string, string, int, int,
     * string), so changing one side without the other shifts every later value.
     */
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(mIskg2)
        parcel.writeString(mUserId)
        parcel.writeString(mobile)
        parcel.writeInt(mRegType)
        parcel.writeInt(mIsFind)
        parcel.writeString(mNickName)
    }

    override fun describeContents(): Int {
        return 0
    }



    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SearchAccountInfoEntity) return false

        if (mIskg2 != other.mIskg2) return false
        if (mUserId != other.mUserId) return false
        if (mobile != other.mobile) return false
        if (mRegType != other.mRegType) return false
        if (mIsFind != other.mIsFind) return false
        if (mNickName != other.mNickName) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from mIskg2 and folds in each field with multiplier 31, with nulls counting as 0.
        // For example, mIskg2=1 with all strings null and both other ints 0 gives 1, 31, 961,
        // 29791, 923521, 28629151.
        var result = mIskg2
        result = 31 * result + (mUserId?.hashCode() ?: 0)
        result = 31 * result + (mobile?.hashCode() ?: 0)
        result = 31 * result + mRegType
        result = 31 * result + mIsFind
        result = 31 * result + (mNickName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SearchAccountInfoEntity(mIskg2=$mIskg2, mUserId=$mUserId, mobile=$mobile, mRegType=$mRegType, mIsFind=$mIsFind, mNickName=$mNickName)"
    }

    companion object CREATOR : Parcelable.Creator<SearchAccountInfoEntity> {
        override fun createFromParcel(parcel: Parcel): SearchAccountInfoEntity {
            return SearchAccountInfoEntity(parcel)
        }

        override fun newArray(size: Int): Array<SearchAccountInfoEntity?> {
            return arrayOfNulls(size)
        }
    }


}
