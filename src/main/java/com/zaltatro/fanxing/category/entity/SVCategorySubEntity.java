/*
 * Sub-category record with a name, an icon value and an id, passed between components as a
 * Parcelable. Equality and hash code depend on the id only, so list lookups match by id.
 */
package com.zaltatro.fanxing.category.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/**
 * @Description:分类二级页面
 */


public class SVCategorySubEntity implements Parcelable, ImageMarker {
    public String name = "";
    public String ico = "";
    public int id;

    /**
     * Fields are read in the same order writeToParcel writes them (name, icon, id); changing one
     * side without the other misreads the parcel.
     */
    protected SVCategorySubEntity(Parcel in) {
        name = in.readString();
        ico = in.readString();
        id = in.readInt();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(ico);
        dest.writeInt(id);
    }


    /**
     * Two entries with the same id are equal even if name or icon differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof SVCategorySubEntity)) {
            return false;
        }
        SVCategorySubEntity item = (SVCategorySubEntity) obj;
        if (this.id != item.id)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Returns the id so equal objects share a hash, keeping the equals contract.
        return id;
    }

    public static final Creator<SVCategorySubEntity> CREATOR = new Creator<SVCategorySubEntity>() {
        @Override
        public SVCategorySubEntity createFromParcel(Parcel in) {
            return new SVCategorySubEntity(in);
        }

        @Override
        public SVCategorySubEntity[] newArray(int size) {
            return new SVCategorySubEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
