package com.zaltatro.fanxing.core.modul.liveroom.entity;

/** A tag shown on a star's profile, as the server sends it. */
public class StarTag {
}
