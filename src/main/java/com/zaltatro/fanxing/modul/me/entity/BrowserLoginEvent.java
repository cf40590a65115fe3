package com.zaltatro.fanxing.modul.me.entity;

/** Posted when a sign-in asked for by a browser page has finished. */
public class BrowserLoginEvent {
}
