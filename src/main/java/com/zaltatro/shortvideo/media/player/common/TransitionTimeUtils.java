package com.zaltatro.shortvideo.media.player.common;

import com.zaltatro.shortvideo.media.common.SourceInfo;

import java.util.List;

/**
 * Timing of clips joined with transitions.
 */
public class TransitionTimeUtils {

    /**
     * The length of the joined clips in microseconds: the sum of their durations less each
     * transition, which overlaps a clip with the next one (the last clip has none).
     */
    public static long getTotalDuration(List<SourceInfo> sourceInfoList) {
        long totalUs = 0;
        if (sourceInfoList == null) {
            return 0;
        }
        for (int i = 0; i < sourceInfoList.size(); i++) {
            SourceInfo info = sourceInfoList.get(i);
            totalUs += (long) (info.mDurationS * 1000000L);
            if (i < sourceInfoList.size() - 1) {
                totalUs -= (long) (info.mTransitionDurationS * 1000000L);
            }
        }
        return totalUs;
    }
}
