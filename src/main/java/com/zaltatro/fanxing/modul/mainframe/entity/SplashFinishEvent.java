package com.zaltatro.fanxing.modul.mainframe.entity;

/** Posted when the splash screen has finished. */
public class SplashFinishEvent {
}
