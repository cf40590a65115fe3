package com.zaltatro.shortvideoapp.module.ugc;

/**
 * Told when the clipped range of a video or audio changes: start and end in ms, their difference,
 * and how the change was made (seek mode 0 restarts playback from the new start).
 */
public interface ClipChangeListener {

    void setRange(long startPosition, long endPosition, long duration, int seekMode);
}
