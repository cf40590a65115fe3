/*
 * Holds the web URL, title, description and bitmap for one pending Weibo share; SinaShareManager
 * fills it before launching the share activity, reads it while building the message, and clears it
 * when that activity is destroyed.
 */
package com.zaltatro.sina_module;

import android.graphics.Bitmap;

public class ShareDataEntity {

    private String webUrl;
    private String title;
    private String description;
    private Bitmap bitmap;

    /**
     * Nulls every field so the bitmap is no longer referenced through this object, even if the
     * entity itself is still held.
     */
    public void clear(){

        bitmap = null;
        webUrl = null;
        title = null;
        description = null;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        return "ShareDataEntity{" +
                "webUrl='" + webUrl + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", bitmap=" + bitmap +
                '}';
    }
}
