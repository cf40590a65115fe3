package com.zaltatro.shortvideoapp.module.listplay;

/**
 * A list row that holds a video cell.
 */
public interface VideoLayoutSource {

    /** Whether the video cell has scrolled too far out of sight to play. */
    boolean isOffscreen();

    VideoItemView getVideoLayout();
}
