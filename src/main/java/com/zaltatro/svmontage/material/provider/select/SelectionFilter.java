package com.zaltatro.svmontage.material.provider.select;

import android.content.Context;

import com.zaltatro.shortvideoapp.module.videotemplate.audiochose.model.entity.AudioSegementEntity;
import com.zaltatro.svmontage.material.model.bean.VideoMaterialItem;

/**
 * A rule that a material must pass before it can fill the current segment.
 */
public abstract class SelectionFilter {

    /**
     * @return why the item cannot be selected for the segment, or null when it can
     */
    public abstract IncapableCause filter(Context context, VideoMaterialItem item, AudioSegementEntity entity, int segmentSize);
}
