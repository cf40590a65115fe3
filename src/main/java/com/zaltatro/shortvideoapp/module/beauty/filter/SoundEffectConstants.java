package com.zaltatro.shortvideoapp.module.beauty.filter;

/**
 * Values shared by the filter pager and the pages it drives.
 */
public final class SoundEffectConstants {

    /** The filter pager is being dragged towards the next filter. */
    public static final int DRAG_TO_NEXT = 1;

    private SoundEffectConstants() {
    }
}
