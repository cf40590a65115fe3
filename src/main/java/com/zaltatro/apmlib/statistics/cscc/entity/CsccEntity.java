/*
 * Carries one statistics record, a type id and its JSON content, as a Parcelable; writeToParcel
 * and the Parcel constructor handle the two strings in the same order, type first.
 */
package com.zaltatro.apmlib.statistics.cscc.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One statistics record: its type and its content as JSON, as it travels to the reporting
 * service.
 */
public class CsccEntity implements Parcelable {

    private final String typeId;
    private final String content;

    public CsccEntity(String typeId, String content) {
        this.typeId = typeId;
        this.content = content;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; reading them the other way round
     * would swap type and content.
     */
    protected CsccEntity(Parcel in) {
        typeId = in.readString();
        content = in.readString();
    }

    public String getTypeId() {
        return typeId;
    }

    public String getContent() {
        return content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(typeId);
        dest.writeString(content);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this CREATOR field to rebuild an entity, or an array of them, from a
     * Parcel.
     */
    public static final Creator<CsccEntity> CREATOR = new Creator<CsccEntity>() {
        @Override
        public CsccEntity createFromParcel(Parcel in) {
            return new CsccEntity(in);
        }

        @Override
        public CsccEntity[] newArray(int size) {
            return new CsccEntity[size];
        }
    };
}
