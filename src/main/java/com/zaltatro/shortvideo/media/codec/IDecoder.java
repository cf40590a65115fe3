package com.zaltatro.shortvideo.media.codec;

import android.view.Surface;

import com.zaltatro.shortvideo.media.extractor.FfmpegExtractor;
import com.zaltatro.shortvideo.media.process.FormatInfo;

/**
 * A video decoder fed by an extractor. dequeueVideoFrame returns a buffer index, or -1 while no
 * frame is ready.
 */
public interface IDecoder {

    void init(FfmpegExtractor extractor, FormatInfo formatInfo, Surface surface);

    void start();

    int dequeueVideoFrame();

    FrameInfo getVideoFrame(int index);

    void releaseOutputBuffer(FrameInfo frameInfo, boolean render);

    void stop();

    void flush();

    void release();
}
