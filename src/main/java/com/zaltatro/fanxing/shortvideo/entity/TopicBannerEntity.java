package com.zaltatro.fanxing.shortvideo.entity;

import com.zaltatro.shortvideo.common.d.a.ImageMarker;

/**
 * One topic banner: a picture that opens a topic (type 1) or a web page (type 2), with an
 * optional title over it.
 */
public class TopicBannerEntity implements ImageMarker {
    public static final int TYPE_TOPIC = 1;
    public static final int TYPE_H5 = 2;

    private String id;
    private String title;
    private String img;
    private int type;
    private String h5Url;
    private boolean showTitle;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getH5Url() {
        return h5Url;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isTopicType() {
        return type == TYPE_TOPIC;
    }

    public boolean isH5Type() {
        return type == TYPE_H5;
    }
}
