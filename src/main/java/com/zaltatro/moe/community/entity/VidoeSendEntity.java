package com.zaltatro.moe.community.entity;

/**
 * The video part of a post being sent; Gson writes it as one entry of "videos".
 */
public class VidoeSendEntity {

    private String cover_url;
    private long file_size;
    private String hash;
    private int len;
    private String size;
    private int video_source;

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public void setFile_size(long file_size) {
        this.file_size = file_size;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setVideo_source(int video_source) {
        this.video_source = video_source;
    }
}
