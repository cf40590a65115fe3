/*
 * Rejects a video shorter than the audio segment it would fill and returns a cause whose toast
 * names the required length; a video of equal or greater length passes with null.
 */
package com.zaltatro.svmontage.material.provider.select;

import android.content.Context;

import com.zaltatro.shortvideo.common.utils.NumberUtils;
import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialItem;

/**
 * 描述: 基于时长筛选
 */

public class DurationSelectionFilter extends SelectionFilter {
    @Override
    public IncapableCause filter(Context context, VideoMaterialItem item, AudioSegementEntity entity, int segmentSize) {
        long duration = entity.getSegmentDuration();
        if (item.duration < duration) {
            String toast = "选择视频必须大于等于" + formatDuration(duration);
            // Code 0 means IncapableCause.showToast will display this message.
            return new IncapableCause(0, toast);
        }
        return null;
    }

    public String formatDuration(long duration) {
        // Divides by 1000 to show seconds, so 2500 becomes 2.5 before it is formatted to one
        // decimal and given an "s".
        return NumberUtils.formatDecimal(duration / 1000f, 1) + "s";
    }
}
