/*
 * Reads a canonical 44-byte WAV header and configures an AAC-LC encoder for the same sample rate
 * and channel count. It then streams the PCM data through the encoder into an MP4 muxer on a
 * background thread. The outcome is reported once, from that thread, unless release() was called
 * first. release() only sets a volatile flag that the encode loop polls between buffer exchanges;
 * the worker then tears down the codec and muxer itself.
 */
package com.zaltatro.common.player.kugouplayer;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Converts a 16-bit PCM WAV file to AAC in an MP4 (.m4a) file on a thread of its own, and tells
 * the listeners how it ended.
 */
public class MediaConvert {

    public interface OnConvertCompletionListener {
        void onCompletion(MediaConvert convert);
    }

    public interface OnConvertErrorListener {
        void onError(MediaConvert convert, int what, int extra);
    }

    /** The input cannot be read or is no PCM WAV. */
    public static final int ERROR_INPUT = 1;
    /** Encoding or writing the output failed. */
    public static final int ERROR_ENCODE = 2;

    private static final int BIT_RATE = 128000;
    /**
     * Both dequeue calls wait at most 10 ms, so the loop looks at the released flag about that
     * often even when the codec is idle.
     */
    private static final long TIMEOUT_US = 10000;

    private OnConvertCompletionListener completionListener;
    private OnConvertErrorListener errorListener;
    private volatile boolean released;

    public void setOnConvertCompletionListener(OnConvertCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setOnConvertErrorListener(OnConvertErrorListener listener) {
        this.errorListener = listener;
    }

    public void startConvert(final String inputPath, final String outputPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int error = convert(inputPath, outputPath);
                if (released) {
                    return;
                }
                if (error == 0) {
                    if (completionListener != null) {
                        completionListener.onCompletion(MediaConvert.this);
                    }
                } else if (errorListener != null) {
                    errorListener.onError(MediaConvert.this, error, 0);
                }
            }
        }, "MediaConvert").start();
    }

    /** Stops a conversion under way; the listeners are not told any more. */
    public void release() {
        released = true;
    }

    private int convert(String inputPath, String outputPath) {
        InputStream in = null;
        MediaCodec codec = null;
        MediaMuxer muxer = null;
        try {
            in = new FileInputStream(inputPath);
            byte[] header = new byte[44];
            // Only the first letters of the RIFF and WAVE tags are checked, and a file shorter
            // than 44 bytes is rejected. The PCM samples are taken to begin right after these 44
            // bytes.
            if (in.read(header) != 44 || header[0] != 'R' || header[8] != 'W') {
                return ERROR_INPUT;
            }
            ByteBuffer hb = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
            // Channel count, sample rate and bits per sample sit at byte offsets 22, 24 and 34 of
            // the standard header, little-endian.
            int channels = hb.getShort(22);
            int sampleRate = hb.getInt(24);
            int bits = hb.getShort(34);
            if (bits != 16 || channels < 1) {
                return ERROR_INPUT;
            }
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channels);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Bytes per second of 16-bit PCM: for example, 44100 Hz stereo gives 44100 * 2 * 2 =
            // 176400.
            encode(in, codec, muxer, sampleRate * channels * 2);
            // A loop ended by release() is reported as an encode error, although the worker drops
            // it before any listener hears of it.
            return released ? ERROR_ENCODE : 0;
        } catch (IOException | RuntimeException e) {
            // If the input stream was never opened, the input is at fault; any later failure
            // counts as an encoding error.
            return in == null ? ERROR_INPUT : ERROR_ENCODE;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
            // stop() throws when the codec or muxer was never started, for example after an early
            // return or when no track was added. That is ignored so that release() still runs.
            if (codec != null) {
                try {
                    codec.stop();
                } catch (RuntimeException ignored) {
                }
                codec.release();
            }
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (RuntimeException ignored) {
                }
                muxer.release();
            }
        }
    }

    private void encode(InputStream in, MediaCodec codec, MediaMuxer muxer, int bytesPerSecond) throws IOException {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        byte[] chunk = new byte[8192];
        long readBytes = 0;
        boolean inputDone = false;
        int track = -1;
        while (!released) {
            if (!inputDone) {
                int index = codec.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    ByteBuffer buffer = codec.getInputBuffer(index);
                    buffer.clear();
                    int read = in.read(chunk, 0, Math.min(chunk.length, buffer.remaining()));
                    // The timestamp follows from the bytes queued so far: after 352800 bytes of
                    // 44.1 kHz stereo, 352800 * 1000000 / 176400 = 2000000 us, which is two
                    // seconds.
                    long timeUs = readBytes * 1000000L / bytesPerSecond;
                    if (read <= 0) {
                        // End of file is signalled with an empty buffer flagged end-of-stream;
                        // from then on the loop only drains output.
                        codec.queueInputBuffer(index, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        buffer.put(chunk, 0, read);
                        codec.queueInputBuffer(index, 0, read, timeUs, 0);
                        readBytes += read;
                    }
                }
            }
            int out = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer can only start once the encoder announces its output format, which
                // carries the codec setup data; no samples may be written before this.
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (out >= 0) {
                ByteBuffer encoded = codec.getOutputBuffer(out);
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                // Codec-config buffers are skipped because that data already reached the muxer
                // with the track format.
                if (!config && info.size > 0 && track >= 0) {
                    encoded.position(info.offset);
                    encoded.limit(info.offset + info.size);
                    muxer.writeSampleData(track, encoded, info);
                }
                codec.releaseOutputBuffer(out, false);
                // The encoder repeats the end-of-stream flag on its last output buffer, which ends
                // the conversion.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }
}
