/*
 * Singleton behind the IMaterialSelectUtil route that opens the material pickers. Each method
 * forwards its arguments to one SelectionLauncher entry point, and picked items come back through
 * the MaterialCallback, never as a return value.
 */
package com.zaltatro.shortvideoapp.route;

import android.content.Context;

import com.zaltatro.shortvideoapp.module.videotemplate.model.entity.BeatEntity;
import com.zaltatro.shortvideoapp.module.videotemplate.select.launcher.SelectionLauncher;
import com.zaltatro.shortvideoapp.module.videotemplate.select.selection.callback.MaterialCallback;
import com.zaltatro.video.route.module.shortvideo.IMaterialSelectUtil;

public class MaterialSelectUtil implements IMaterialSelectUtil {

    private MaterialSelectUtil() {
    }

    public static MaterialSelectUtil getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * beat and listener are passed as they are; nothing is checked for null here, so the launcher
     * gets whatever the caller sends.
     */
    @Override
    public void pickBeatImages(Context context, BeatEntity beat, MaterialCallback listener) {
        SelectionLauncher.startBeatImagePicker(context, beat, listener);
    }

    /**
     * Argument order must match the full startBeatSelection overload exactly. Several ints and booleans sit
     * side by side, and a swapped pair would still compile.
     */
    @Override
    public void pickBeatMaterials(Context context, int fromType, int maxDuration, int limit, BeatEntity beat, int mode, boolean hasSelect, boolean isBeatType, MaterialCallback listener) {
        SelectionLauncher.startBeatSelection(context, fromType, maxDuration, limit, beat, mode, hasSelect, isBeatType, listener);
    }

    @Override
    public void pickImages(Context context, MaterialCallback listener) {
        SelectionLauncher.startImagePicker(context, listener);
    }

    /**
     * maxFrameNum and maxFrameMillis both pass through as longs to the duration-limited video
     * picker, with canSelectImage forwarded beside them in the same order.
     */
    @Override
    public void pickVideos(Context context, long maxFrameNum, long maxFrameMillis, boolean canSelectImage, MaterialCallback listener) {
        SelectionLauncher.startVideoPickerWithDuration(context, maxFrameNum, maxFrameMillis, canSelectImage, listener);
    }

    private static class InstanceHolder {
        private static final MaterialSelectUtil INSTANCE = new MaterialSelectUtil();
    }
}
