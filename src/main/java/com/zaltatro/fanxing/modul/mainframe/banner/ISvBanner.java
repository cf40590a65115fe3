package com.zaltatro.fanxing.modul.mainframe.banner;

/** One banner page: its image and whether its title label shows. */
public interface ISvBanner {
    String getImg();

    boolean showLabel();
}
