/*
 * Holds a label's id, type, name and picture URL and carries them between screens as a Parcel.
 * Callers ask which list a label is for through one is...Mv check per type constant. The Parcel
 * constructor and writeToParcel must keep the same field order: id, type, name, picUrl.
 */
package com.zaltatro.fanxing.shortvideo.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video list label (category) that is handed to list screens. Its type picks the list: daily
 * picks (5), a sub-category (6, listed by id) and the focus, city and news lists.
 */
public class ShortVideoLabel implements Parcelable {
    public static final int TYPE_FOCUS = 1;
    public static final int TYPE_CITY = 2;
    public static final int TYPE_NEWS = 3;
    public static final int TYPE_DAY = 5;
    public static final int TYPE_SUB_CATEGORY = 6;

    private int id;
    private int type;
    private String name;
    private String picUrl;

    public ShortVideoLabel() {
    }

    /**
     * id stays 0 and picUrl stays null until their setters are called.
     */
    public ShortVideoLabel(int type, String name) {
        this.type = type;
        this.name = name;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one side without
     * the other mixes the values up, for example putting the type into id.
     */
    protected ShortVideoLabel(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        name = in.readString();
        picUrl = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    /**
     * Each check compares type with one of five distinct constants, so at most one of them is
     * true; a type such as 0 or 4 matches none.
     */
    public boolean isFocusMv() {
        return type == TYPE_FOCUS;
    }

    public boolean isCityMv() {
        return type == TYPE_CITY;
    }

    public boolean isNewsMv() {
        return type == TYPE_NEWS;
    }

    public boolean isDayMv() {
        return type == TYPE_DAY;
    }

    public boolean isSubCategoryMv() {
        return type == TYPE_SUB_CATEGORY;
    }

    @Override
    public String toString() {
        // Example: name "Music", type 6, id 12 gives "Music#6#12"; a null name prints as "null".
        return name + "#" + type + "#" + id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeString(picUrl);
    }

    /**
     * Android uses this to rebuild labels from a Parcel; newArray returns an array of the given
     * size filled with nulls.
     */
    public static final Creator<ShortVideoLabel> CREATOR = new Creator<ShortVideoLabel>() {
        @Override
        public ShortVideoLabel createFromParcel(Parcel in) {
            return new ShortVideoLabel(in);
        }

        @Override
        public ShortVideoLabel[] newArray(int size) {
            return new ShortVideoLabel[size];
        }
    };
}
