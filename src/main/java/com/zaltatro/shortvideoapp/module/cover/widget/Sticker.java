package com.zaltatro.shortvideoapp.module.cover.widget;

/**
 * A sticker laid over the cover.
 */
public class Sticker {
}
