package com.zaltatro.video.route.module.shortvideo;

import android.content.Context;

import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.callback.MaterialCallback;

/**
 * Registered as "MaterialSelectUtil": opens the material picker for images, videos or the
 * materials of a beat template.
 */
public interface IMaterialSelectUtil {

    void pickBeatImages(Context context, BeatEntity beat, MaterialCallback listener);

    void pickBeatMaterials(Context context, int fromType, int maxDuration, int limit, BeatEntity beat, int mode,
                           boolean hasSelect, boolean isBeatType, MaterialCallback listener);

    void pickImages(Context context, MaterialCallback listener);

    void pickVideos(Context context, long maxFrameNum, long maxFrameMillis, boolean canSelectImage, MaterialCallback listener);
}
