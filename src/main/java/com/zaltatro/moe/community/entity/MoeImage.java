/*
 * Wraps an image URL with a size string in WIDTHxHEIGHT form and turns that string into a cached
 * width/height pair. getNormalSize parses the string once, and the ratio helpers and getDimension
 * all read that cached pair. parseSize never yields a zero or negative side, so the ratios never
 * divide by zero. The same URL and dimensions are returned for every size tier. Only url and size
 * are parcelled or serialized; the cached array is transient and rebuilt on demand.
 */
package com.zaltatro.moe.community.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;

/**
 * 封装的图片信息
 */
public class MoeImage implements Parcelable, IMoeImage, Serializable {
    protected String url;
    protected String size;
    private transient int[] normalSize;

    public MoeImage() {
        super();
    }

    public MoeImage(String url, String size) {
        this.url = url;
        this.size = size;
    }

    public String getUrl() {
        return this.url;
    }

    public String getSize() {
        return this.size;
    }

    /**
     * Divides the longer side by the shorter, so the result is at least 1: both 300x600 and
     * 600x300 give 2.0.
     */
    public double getIMGRatio() {
        int[] normalSize = getNormalSize();
        int width = normalSize[0];
        int height = normalSize[1];
        if (width > height) {
            return 1.0D * (double) width / (double) height;
        } else {
            return 1.0D * (double) height / (double) width;
        }
    }

    public double getWHRatio() {
        int[] normalSize = getNormalSize();
        int width = normalSize[0];
        int height = normalSize[1];
        return 1.0D * (double) width / (double) height;
    }

    public int[] getNormalSize() {
        if (normalSize == null) {
            normalSize = parseSize(size);
        }
        return normalSize;
    }

    /**
     * Splits on "x" and turns any missing, malformed or non-positive side into 1. For example,
     * "640x480" gives {640, 480}, "640xabc" gives {640, 1}, and null gives {1, 1}.
     */
    public static int[] parseSize(String size) {
        int[] result = new int[2];
        if (!TextUtils.isEmpty(size)) {
            String[] arr = size.split("x");
            if (arr.length == 2) {
                try {
                    result[0] = Integer.parseInt(arr[0]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                try {
                    result[1] = Integer.parseInt(arr[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        if (result[0] <= 0) {
            result[0] = 1;
        }
        if (result[1] <= 0) {
            result[1] = 1;
        }
        return result;
    }

    public static int calculateHeight(IMoeImage s, int viewW, int sizeType) {
        if (s == null) return 0;
        int[] wh = s.getDimension(sizeType);
        // Scales the tier's height to the view width. With viewW 1080 and a 640x480 image this
        // gives 1080 * 480 / 640 = 810. A null image gives 0.
        return (int) (viewW * wh[1] * 1.0F / wh[0]);
    }

    @Override
    public String getUrl(int sizeType) {
        return url;
    }

    @Override
    public int[] getDimension(int sizeType) {
        return getNormalSize();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.size);
    }

    protected MoeImage(Parcel in) {
        this.url = in.readString();
        this.size = in.readString();
    }

    public static final Creator<MoeImage> CREATOR = new Creator<MoeImage>() {
        @Override
        public MoeImage createFromParcel(Parcel source) {
            return new MoeImage(source);
        }

        @Override
        public MoeImage[] newArray(int size) {
            return new MoeImage[size];
        }
    };
}
