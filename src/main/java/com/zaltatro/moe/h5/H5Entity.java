/*
 * A serializable data holder for a titled web link with an image, times, an origin tag and a
 * generic tag value. Its ShareContent methods map those fields onto share values, so the title
 * becomes the share title, the URL the share link, and shareImageUrl the share image. Fields stay
 * null until the six-argument constructor or the setters fill them.
 */
package com.zaltatro.moe.h5;

import com.zaltatro.common.callback.ShareContent;

import java.io.Serializable;

public class H5Entity<T> implements ShareContent, Serializable {

    private String id;
    private String title;      // 话题标题
    private String url;
    private String imgUrl;     // 话题封面
    private long   creatTime;  // 创建时间
    private String   topTime;
    private String shareImageUrl;

    /**
     * A fixed id keeps serialized forms readable across builds as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Serializing the entity also needs the value held here to be serializable.
     */
    private T tag;


    private String fromType;

    /**
     * Its string value is the same as its own name.
     */
    public final static String FROM_TYPE_CREATE_PLATE="FROM_TYPE_CREATE_PLATE";
    public H5Entity(String id, String title, String url, String imgUrl, long creatTime, String topTime) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.imgUrl = imgUrl;
        this.creatTime = creatTime;
        this.topTime = topTime;
    }

    public H5Entity() {
    }

    public String getShareImageUrl() {
        return shareImageUrl;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public String getTopTime() {
        return topTime;
    }

    public void setTopTime(String topTime) {
        this.topTime = topTime;
    }

    public T getTag() {
        return tag;
    }

    public void setTag(T tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        // The output is labelled "Topic" and includes neither tag nor the image fields other than
        // imgUrl and shareImageUrl.
        return "Topic{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", creatTime=" + creatTime +
                ", topTime='" + topTime + '\'' +
                ", shareImageUrl='" + shareImageUrl + '\'' +
                ", fromType='" + fromType + '\'' +
                '}';
    }

    @Override
    public String getShareWebpageUrl() {
        return getUrl();
    }

    @Override
    public String getShareBitmapUrl() {
        return getShareImageUrl();
    }

    @Override
    public String getShareContent() {
        // Builds "<title> url " followed by a space and a fixed suffix. For example, title "A"
        // with url "u" starts "<A> u  ". A null title prints as "<null>".
        return String.format("<%s> %s ", getShareTitle(), getUrl()) + " （更多精彩动态，下载demo app：https://h5.demo.example/static/html/download.html）";
    }

    @Override
    public String getShareTitle() {
        return getTitle();
    }

    @Override
    public String getShareSubtitleTitle() {
        // Always empty, so the share has no subtitle.
        return "";
    }

    @Override
    public String getShareCopyContent() {
        // Copy text is the same string as the share content, suffix included.
        return getShareContent();
    }

    @Override
    public int getShareType() {
        // Both share type methods return fixed constants no matter which fields are set.
        return 1;
    }

    @Override
    public int getInShareType() {
        return 4;
    }

    /**
     * Always null, since this entity carries no music.
     */
    public String getShareMusicUrl() {
        return null;
    }


}
