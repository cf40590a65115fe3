/*
 * Parcelable banner that adds no fields of its own to SvSplashImageEntity. Writing and reading
 * both defer to the parent, and CREATOR exists so that unparceling builds this subclass rather
 * than the parent type.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.fanxing.splash.entity.SvSplashImageEntity;

public class SvHomeBannerEntity extends SvSplashImageEntity {
    /**
     * Android finds this static CREATOR field by name when it unparcels; the two helper methods
     * only wrap the constructor and the array allocation.
     */
    public static final Parcelable.Creator<SvHomeBannerEntity> CREATOR = new Parcelable.Creator<SvHomeBannerEntity>() {
        @Override
        public SvHomeBannerEntity createFromParcel(Parcel parcel) {
            return parseParcel(parcel);
        }

        @Override
        public SvHomeBannerEntity[] newArray(int size) {
            return newEntityArray(size);
        }

        public SvHomeBannerEntity parseParcel(Parcel parcel) {
            return new SvHomeBannerEntity(parcel);
        }

        public SvHomeBannerEntity[] newEntityArray(int size) {
            return new SvHomeBannerEntity[size];
        }
    };

    /**
     * Reads exactly what the parent's writeToParcel wrote, in the same order.
     */
    protected SvHomeBannerEntity(Parcel parcel) {
        super(parcel);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
