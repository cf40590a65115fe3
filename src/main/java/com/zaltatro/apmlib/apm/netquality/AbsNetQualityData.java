package com.zaltatro.apmlib.apm.netquality;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the network quality records sent between processes; subclasses write their fields
 * after the base part.
 */
public abstract class AbsNetQualityData implements Parcelable {

    protected AbsNetQualityData() {
    }

    protected AbsNetQualityData(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
