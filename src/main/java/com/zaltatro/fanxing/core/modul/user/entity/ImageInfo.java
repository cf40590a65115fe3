package com.zaltatro.fanxing.core.modul.user.entity;

/** A picture on the device, as read from the media store: its file path, title and size. */
public class ImageInfo {
    public String path;
    public String imageName;
    public String size;
}
