/*
 * Represents one image in a list: either a local file path or a PostImage, plus the isWeiBoImg
 * flag. A non-empty filePath makes the entry count as local, and getRealImagUrl prefers it over
 * the PostImage path. The static helpers scan a whole list to drop local entries, to count
 * non-local or flagged entries, or to test whether any entry is non-local or flagged. Parcelling
 * writes the path, the PostImage and the flag in the order the Parcel constructor reads them.
 */
package com.zaltatro.moe.community.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class MoeImageFile implements Parcelable {

    private String filePath;
    private PostImage mPostImage;
    private boolean isWeiBoImg = false;

    public MoeImageFile() {

    }

    protected MoeImageFile(Parcel in) {
        this.filePath = in.readString();
        this.mPostImage = in.readParcelable(PostImage.class.getClassLoader());
        this.isWeiBoImg = in.readByte() != 0;
    }

    public MoeImageFile(String filePath) {
        this.filePath = filePath;
    }

    public MoeImageFile(PostImage postImage) {
        this.mPostImage = postImage;
    }

    public MoeImageFile(String filePath, boolean isWeiBoImg) {
        this.filePath = filePath;
        this.isWeiBoImg = isWeiBoImg;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public PostImage getPostImage() {
        return mPostImage;
    }

    public void setPostImage(PostImage postImage) {
        this.mPostImage = postImage;
    }

    public boolean isLoaclFile() {
        return !TextUtils.isEmpty(filePath);
    }

    /**
     * Prefers the local path, then the PostImage path. Returns an empty string rather than null
     * when neither is set.
     */
    public String getRealImagUrl() {
        if (!TextUtils.isEmpty(filePath)) {
            return filePath;
        }

        if (mPostImage != null) {
            return mPostImage.getPath();
        }

        return "";
    }

    /**
     * Removes local entries in place through the iterator, which avoids a
     * ConcurrentModificationException. Flagged entries stay even when they have a local path. A
     * null or empty list is left untouched.
     */
    public static void clearLoaclFiles(ArrayList<MoeImageFile> files) {
        if (files != null && files.size() > 0) {
            for (Iterator iterator = files.iterator(); iterator.hasNext(); ) {
                MoeImageFile file = (MoeImageFile) iterator.next();
                if (file.isLoaclFile() && !file.isWeiBoImg) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Counts entries without a local path. The list must not be null.
     */
    public static int getOnlineImgSize(ArrayList<MoeImageFile> files) {
        int count = 0;
        for (MoeImageFile file : files) {
            if (!file.isLoaclFile()) {
                count++;
            }
        }
        return count;
    }

    public static int getWeiBoImgSize(ArrayList<MoeImageFile> files) {
        int count = 0;
        for (MoeImageFile file : files) {
            if (file.isWeiBoImg) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns true at the first entry that is non-local or flagged. A flagged local file therefore
     * counts as online here, though getOnlineImgSize does not count it.
     */
    public static boolean haveOnlineImg(ArrayList<MoeImageFile> files) {
        for (MoeImageFile file : files) {
            if (!file.isLoaclFile() || file.isWeiBoImg) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.filePath);
        dest.writeParcelable(this.mPostImage, flags);
        dest.writeByte(this.isWeiBoImg ? (byte) 1 : (byte) 0);
    }

    public static final Creator<MoeImageFile> CREATOR = new Creator<MoeImageFile>() {
        @Override
        public MoeImageFile createFromParcel(Parcel source) {
            return new MoeImageFile(source);
        }

        @Override
        public MoeImageFile[] newArray(int size) {
            return new MoeImageFile[size];
        }
    };
}
