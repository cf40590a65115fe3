package com.zaltatro.shortvideo.media.base.api;

/**
 * Works out how a picture fits a video frame.
 */
public class TransformUtils {

    /**
     * Fits width × height into at most maxWidth × maxHeight, keeping the aspect ratio and never
     * enlarging. The canvas (total) is the fitted size; sizes are rounded down to even numbers, as
     * video encoders need.
     */
    public static TranscodeParams computerParamsRatio(int width, int height, int maxWidth, int maxHeight) {
        float scale = Math.min(1f, Math.min(maxWidth / (float) width, maxHeight / (float) height));
        TranscodeParams params = new TranscodeParams();
        params.targetWidth = Math.max(2, ((int) (width * scale)) & ~1);
        params.targetHeight = Math.max(2, ((int) (height * scale)) & ~1);
        params.totalWidth = params.targetWidth;
        params.totalHeight = params.targetHeight;
        params.targetX = 0;
        params.targetY = 0;
        return params;
    }
}
