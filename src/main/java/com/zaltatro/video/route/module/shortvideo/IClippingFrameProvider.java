package com.zaltatro.video.route.module.shortvideo;

import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;

/**
 * Registered as "ClippingFrameProvider": gives the frames of a video for the clipping strip.
 */
public interface IClippingFrameProvider {

    FrameProvider createFrameProvider(String videoPath);
}
