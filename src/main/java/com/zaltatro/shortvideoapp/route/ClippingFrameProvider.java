/*
 * Package-private singleton that hands out a LocalVideoFrameProvider for a video file path,
 * registered under "ClippingFrameProvider".
 */
package com.zaltatro.shortvideoapp.route;

import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;
import com.zaltatro.fanxing.shortvideo.localvideo.LocalVideoFrameProvider;
import com.zaltatro.video.route.module.shortvideo.IClippingFrameProvider;

class ClippingFrameProvider implements IClippingFrameProvider {

    private ClippingFrameProvider() {
    }

    public static ClippingFrameProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public FrameProvider createFrameProvider(String videoPath) {
        return new LocalVideoFrameProvider(videoPath);
    }

    private static class InstanceHolder {
        private static final ClippingFrameProvider INSTANCE = new ClippingFrameProvider();
    }

}
