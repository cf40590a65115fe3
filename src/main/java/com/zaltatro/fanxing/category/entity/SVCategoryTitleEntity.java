/*
 * Title entry on the category page that carries a display text and a section type, and reports
 * DATA_TYPE_TITLE so it sits in the same entry list as CategoryDataItem rows.
 */
package com.zaltatro.fanxing.category.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/**
 * @Description:分类页标题
 */


public class SVCategoryTitleEntity implements Parcelable, CategoryEntry, ImageMarker {
    public String title = "";
    public SVCategoryTitleEntity.TitleType type;

    /**
     * Only the title is written and read, so after a parcel round trip the type field is null.
     */
    protected SVCategoryTitleEntity(Parcel in) {
        title = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
    }

    /**
     * Constructor used directly; the parcel constructor sets only the title.
     */
    public SVCategoryTitleEntity(String title, TitleType type) {
        this.title = title;
        this.type = type;
    }

    public static final Creator<SVCategoryTitleEntity> CREATOR = new Creator<SVCategoryTitleEntity>() {
        @Override
        public SVCategoryTitleEntity createFromParcel(Parcel in) {
            return new SVCategoryTitleEntity(in);
        }

        @Override
        public SVCategoryTitleEntity[] newArray(int size) {
            return new SVCategoryTitleEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Section kinds, each with a numeric code from 1 to 5 returned by getType.
     */
    public static enum TitleType {
        DayMv(1), MusicMv(2), Topic(3), HotMv(4),city(5);
        private int type;

         TitleType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }

    /**
     * Returns the title tag whatever the type, so every title counts as the same entry kind.
     */
    @Override
    public String getData_type() {
        return CategoryDataItem.DATA_TYPE_TITLE;
    }
}
