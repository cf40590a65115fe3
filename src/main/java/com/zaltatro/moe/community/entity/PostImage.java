/*
 * Adds an audit status to the inherited paid image and offers its id, URL and size data under
 * extra accessor names. Instances travel in a Parcel through CREATOR and the protected Parcel
 * constructor. Java serialization is also declared, with a fixed serialVersionUID.
 */
package com.zaltatro.moe.community.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PostImage extends PaidMoeImage implements ParcelableMoeImage, Serializable {


    /**
     * Fixed so that serialized instances stay readable after field changes; changing this value
     * makes data serialized earlier fail to load.
     */
    private static final long serialVersionUID = 5593748141002603503L;
    /**
     * Filled by Gson from the JSON key audit_status; the default 1 stays when the key is absent
     * and when the no-argument constructor is used.
     */
    @SerializedName("audit_status")
    private int audit = 1;

    public PostImage() {
        super();
    }


    /**
     * Reads the superclass fields first and the audit value last, matching writeToParcel; changing
     * either order corrupts the restored image.
     */
    protected PostImage(Parcel in) {
        super(in);
        audit = in.readInt();
    }

    public static final Parcelable.Creator<PostImage> CREATOR = new Parcelable.Creator<PostImage>() {
        @Override
        public PostImage createFromParcel(Parcel in) {
            return new PostImage(in);
        }

        @Override
        public PostImage[] newArray(int size) {
            return new PostImage[size];
        }
    };

    public PostImage(String id, String url, String size, String middleUrl, String largeUrl, float hwRatio, int w, int h, int audit) {
        super(id, url, size,middleUrl,largeUrl,hwRatio,w,h);
        this.audit = audit;
    }

    /**
     * True only for the value 1, so 0 or any other status counts as not audited.
     */
    public boolean isAudited(){
        return audit == 1;
    }

    public int[] getMiddleSize() {
        return getDimension(1);
    }

    /**
     * Replaces a null id with an empty string, so callers need no null check.
     */
    public String getImgId() {
        String imgId = getId();
        return imgId == null ? "" : imgId;
    }

    public String getPath() {
        return getUrl();
    }

    /**
     * Width and height come from index 0 and index 1 of the inherited normal-size array.
     */
    public int getW() {
        return getNormalSize()[0];
    }

    public int getH() {
        return getNormalSize()[1];
    }

    public void setPath(String path) {
        this.url = path;
    }

    public void setSize(String size) {
        this.size = size;
    }

    /**
     * Each of these three getters passes a fixed index, 0, 1 or 2, to the inherited getUrl.
     */
    public String getSmall_url() {
        return getUrl(0);
    }

    public String getMiddle_url() {
        return getUrl(1);
    }

    public String getLarge_url() {
        return getUrl(2);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(audit);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
