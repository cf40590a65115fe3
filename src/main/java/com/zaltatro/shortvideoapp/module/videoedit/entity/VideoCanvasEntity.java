/*
 * A background choice that is copied in place with update, duplicated with clone and carried in a
 * Parcel whose field order is fixed by writeToParcel and the Parcel constructor.
 */
package com.zaltatro.shortvideoapp.module.videoedit.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A canvas (background) choice of the edit screen.
 * itemType: 1 full, 2 scroll, 3 recommended image, 4 colour.
 * bgType: 1 local image (imagePath, else thumb, else resId), 2 Gaussian blur, 0 solid colour (resId is a colour).
 */
public class VideoCanvasEntity implements Parcelable, Cloneable {
    public int itemType;
    public int bgType;
    public int resId;
    public String imagePath;
    public float gauss;
    public String canvasId;
    public String thumb;

    /**
     * thumb is not a parameter here, so it stays null until it is assigned; a bgType 1 entity
     * built this way without imagePath falls through to resId.
     */
    public VideoCanvasEntity(int itemType, int bgType, int resId, String imagePath, float gauss, String canvasId) {
        this.itemType = itemType;
        this.bgType = bgType;
        this.resId = resId;
        this.imagePath = imagePath;
        this.gauss = gauss;
        this.canvasId = canvasId;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them (three ints, imagePath,
     * gauss, canvasId, thumb); a new field must go in the same place in both, or every later field
     * is read wrong.
     */
    protected VideoCanvasEntity(Parcel in) {
        itemType = in.readInt();
        bgType = in.readInt();
        resId = in.readInt();
        imagePath = in.readString();
        gauss = in.readFloat();
        canvasId = in.readString();
        thumb = in.readString();
    }

    /**
     * Copies every field of the other entity into this one.
     */
    public void update(VideoCanvasEntity other) {
        // other must not be null: the first read of other.itemType would throw a
        // NullPointerException.
        itemType = other.itemType;
        bgType = other.bgType;
        resId = other.resId;
        imagePath = other.imagePath;
        gauss = other.gauss;
        canvasId = other.canvasId;
        thumb = other.thumb;
    }

    @Override
    public VideoCanvasEntity clone() {
        try {
            // The copy is shallow, but every field is a primitive or an immutable String, so the
            // clone and the original share nothing that either can change.
            return (VideoCanvasEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot be reached while the class implements Cloneable, so it is turned into an
            // unchecked error.
            throw new AssertionError(e);
        }
    }

    public static final Creator<VideoCanvasEntity> CREATOR = new Creator<VideoCanvasEntity>() {
        @Override
        public VideoCanvasEntity createFromParcel(Parcel in) {
            return new VideoCanvasEntity(in);
        }

        @Override
        public VideoCanvasEntity[] newArray(int size) {
            return new VideoCanvasEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemType);
        dest.writeInt(bgType);
        dest.writeInt(resId);
        dest.writeString(imagePath);
        dest.writeFloat(gauss);
        dest.writeString(canvasId);
        dest.writeString(thumb);
    }
}
