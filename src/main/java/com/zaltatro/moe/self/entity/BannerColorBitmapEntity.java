package com.zaltatro.moe.self.entity;

/**
 * Posted on the EventBus when the home banner shows a page: the page's image url and the dominant
 * color picked from it, which the home screen uses as its background and tint.
 */
public class BannerColorBitmapEntity {

    /**
     * The color when no dominant color could be picked: the tint is then hidden.
     */
    public static final Integer COLOR_NOT_DATA = 0;

    private String imgUrl;
    private Integer color;

    public BannerColorBitmapEntity(String imgUrl, Integer color) {
        this.imgUrl = imgUrl;
        this.color = color;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public Integer getColor() {
        return color;
    }
}
