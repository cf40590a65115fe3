package com.zaltatro.fanxing.core.modul.user.entity;

/** The wealth part of a user's profile, as the server sends it. */
public class RichInfo {
}
