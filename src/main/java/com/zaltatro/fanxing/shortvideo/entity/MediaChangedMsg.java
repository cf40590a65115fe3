package com.zaltatro.fanxing.shortvideo.entity;

/** Posted when the media being edited has changed. */
public class MediaChangedMsg {
}
