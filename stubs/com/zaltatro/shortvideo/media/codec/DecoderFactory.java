/*
 * Stand-in: the hardware and FFmpeg software video decoders are native engine parts that are
 * not rebuilt here. The decoder made below decodes nothing: its first frame is an end-of-stream
 * frame, so a transcode that uses it ends its section at once and runs through its callbacks.
 */
package com.zaltatro.shortvideo.media.codec;

import android.media.MediaCodec;
import android.view.Surface;

import com.zaltatro.shortvideo.media.extractor.FfmpegExtractor;
import com.zaltatro.shortvideo.media.process.FormatInfo;

public class DecoderFactory {

    public static IDecoder createVideoDecoder(boolean useHardware) {
        return new IDecoder() {
            private boolean started;

            @Override
            public void init(FfmpegExtractor extractor, FormatInfo formatInfo, Surface surface) {
            }

            @Override
            public void start() {
                started = true;
            }

            @Override
            public int dequeueVideoFrame() {
                return started ? 0 : -1;
            }

            @Override
            public FrameInfo getVideoFrame(int index) {
                FrameInfo info = new FrameInfo();
                info.index = index;
                info.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
                return info;
            }

            @Override
            public void releaseOutputBuffer(FrameInfo frameInfo, boolean render) {
            }

            @Override
            public void stop() {
                started = false;
            }

            @Override
            public void flush() {
            }

            @Override
            public void release() {
                started = false;
            }
        };
    }
}
