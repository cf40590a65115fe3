package com.zaltatro.fanxing.modul.setting.entity;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A photo picked for a feedback or a report: the picked image (bitmap or local uri), its upload
 * status (-1 not tried yet, 0 failed, 1 uploaded) and the url the upload gave.
 */
public class FeedbackPhotoInfo {
    private final Uri localUri;
    private final Bitmap bitmap;
    private int uploadStatus = -1;
    private String photoUrl;

    public FeedbackPhotoInfo(Uri localUri, Bitmap bitmap) {
        this.localUri = localUri;
        this.bitmap = bitmap;
    }

    public Uri getLocalUri() {
        return localUri;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    /**
     * A failed upload; tapping the photo then retries the uploads.
     */
    public boolean isRetry() {
        return uploadStatus == 0;
    }
}
