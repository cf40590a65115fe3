package com.zaltatro.fanxing.shortvideo.controller.impl.multishow.event;

/** Tells the multi-show previews whether to keep a fixed size. */
public class FixSizeEvent {
    public boolean flags;
}
