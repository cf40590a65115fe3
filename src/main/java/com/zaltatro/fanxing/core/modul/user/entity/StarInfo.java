package com.zaltatro.fanxing.core.modul.user.entity;

/** The star (anchor) part of a user's profile, as the server sends it. */
public class StarInfo {
}
