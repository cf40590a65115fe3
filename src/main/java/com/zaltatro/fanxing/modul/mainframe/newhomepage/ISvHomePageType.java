package com.zaltatro.fanxing.modul.mainframe.newhomepage;

/** A section key of the home page list. */
public interface ISvHomePageType {
}
