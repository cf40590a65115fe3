/*
 * Extends MoeImage with fields that Gson maps from JSON: an image id, a raw URL and raw size, a
 * price, a fan level and an auth flag. The large size tier is served from the raw URL and raw
 * size, falling back to the base url and parsed size when those are empty; the other tiers defer
 * to MoeImage. Price and fan level default to the -1 marker constants, and a price equal to its
 * marker means the image is free. Parcelling writes the base fields first and then these six,
 * matching the order the Parcel constructor reads them.
 */
package com.zaltatro.moe.community.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PaidMoeImage extends MoeImage implements Parcelable, Serializable {

    public static final float INVALID_PRICE_VAL = -1;
    public static final int INVALID_FAN_LEVEL = -1;

    @SerializedName("img_id")
    private String id;
    @SerializedName("raw_url")
    private String rawUrl;
    @SerializedName("raw_size")
    private String rawSize;
    @SerializedName("price")
    private float price = INVALID_PRICE_VAL;
    @SerializedName("fans_level")
    private int fanLevel = INVALID_FAN_LEVEL;
    /**
     * A value of 1 means authorized (see isAuthorized). Because the field starts at 1 and Gson
     * uses the no-argument constructor, JSON without is_auth leaves the image authorized.
     */
    @SerializedName("is_auth")
    private int auth = 1;
    /**
     * Parsed from rawSize once and then kept. Transient fields like this one and toSelectImg are
     * neither serialized by Gson or Java serialization nor parcelled.
     */
    private transient int[] rawSizeArr;
    private transient boolean toSelectImg;

    public PaidMoeImage() {
        super();
    }

    public PaidMoeImage(String url, String size, String id, String rawUrl, String rawSize, float price, int fanLevel, int auth) {
        super(url, size);
        this.id = id;
        this.rawUrl = rawUrl;
        this.rawSize = rawSize;
        this.price = price;
        this.fanLevel = fanLevel;
        this.auth = auth;
    }

    public String getId() {
        return id;
    }

    public String getRawUrl() {
        if (TextUtils.isEmpty(rawUrl)) {
            return url;
        }
        return rawUrl;
    }

    public String getRawSize() {
        return rawSize;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getFanLevel() {
        return fanLevel;
    }

    public int getAuth() {
        return auth;
    }

    public final boolean getToSelectImg() {
        return toSelectImg;
    }

    public final void setToSelectImg(boolean toSelectImg) {
        this.toSelectImg = toSelectImg;
    }

    public boolean isAuthorized() {
        return auth == 1;
    }

    public boolean isFree() {
        // Compares floats exactly, so only the stored -1 marker counts as free; a price of 0 does
        // not.
        return price == INVALID_PRICE_VAL;
    }

    /**
     * With no raw size this returns the base size, which MoeImage caches separately from
     * rawSizeArr.
     */
    public int[] getRawSizeArr() {
        if (TextUtils.isEmpty(rawSize)) {
            return getNormalSize();
        }
        if (rawSizeArr == null) {
            rawSizeArr = parseSize(rawSize);
        }
        return rawSizeArr;
    }

    @Override
    public String getUrl(int sizeType) {
        switch (sizeType) {
            case SIZE_LARGE:
                return getRawUrl();
        }
        return super.getUrl(sizeType);
    }

    @Override
    public int[] getDimension(int sizeType) {
        switch (sizeType) {
            case SIZE_LARGE:
                return getRawSizeArr();
        }
        return super.getDimension(sizeType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        dest.writeString(this.rawUrl);
        dest.writeString(this.rawSize);
        dest.writeFloat(this.price);
        dest.writeInt(this.fanLevel);
        dest.writeInt(this.auth);
    }

    protected PaidMoeImage(Parcel in) {
        super(in);
        this.id = in.readString();
        this.rawUrl = in.readString();
        this.rawSize = in.readString();
        this.price = in.readFloat();
        this.fanLevel = in.readInt();
        this.auth = in.readInt();
    }

    public static final Creator<PaidMoeImage> CREATOR = new Creator<PaidMoeImage>() {
        @Override
        public PaidMoeImage createFromParcel(Parcel source) {
            return new PaidMoeImage(source);
        }

        @Override
        public PaidMoeImage[] newArray(int size) {
            return new PaidMoeImage[size];
        }
    };
}
