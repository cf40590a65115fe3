package com.zaltatro.shortvideoapp.module.videotemplate.select.selection.filter;

import android.content.Context;

import com.zaltatro.shortvideo.media.base.ffmpeg.process.MediaInfo;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.internal.entity.MaterialItem;
import com.zaltatro.svmontage.material.provider.select.IncapableCause;

/**
 * Lets through videos whose length, in milliseconds, lies between min and max; images pass.
 */
public class DurationFilter extends Filter {

    private final long minDuration;
    private final long maxDuration;

    public DurationFilter(long minDuration, long maxDuration) {
        this.minDuration = minDuration;
        this.maxDuration = maxDuration;
    }

    @Override
    public IncapableCause filter(Context context, MaterialItem item) {
        if (!item.isVideo()) {
            return null;
        }
        if (item.duration < minDuration) {
            return new IncapableCause("视频时长不能少于" + formatSeconds(minDuration) + "秒");
        }
        if (item.duration > maxDuration) {
            return new IncapableCause("视频时长不能超过" + formatSeconds(maxDuration) + "秒");
        }
        return null;
    }

    /**
     * Whether a probed video can be played: it has a picture of some size and a length.
     */
    public static boolean accept(MediaInfo info) {
        double duration = info.video_duration > 0 ? info.video_duration : info.duration;
        return info.width > 0 && info.height > 0 && duration > 0;
    }

    private static String formatSeconds(long millis) {
        return millis % 1000 == 0 ? String.valueOf(millis / 1000) : String.valueOf(millis / 1000f);
    }
}
