/*
 * Decodes one frame with MediaMetadataRetriever at the sync frame nearest the requested time, then
 * releases the retriever. When an output path is set, the frame is compressed as a JPEG at quality
 * 90 into that file. The bitmap is returned whether or not the file could be written, so callers
 * can use it in memory with or without an output path.
 */
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.zaltatro.shortvideo.media.log.SVLog;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes one frame of a video as a picture, and writes it as a JPEG to the output path when one is
 * set.
 */
public class VideoSnapshot {
    private static final String TAG = VideoSnapshot.class.getSimpleName();

    private final String mInputPath;
    private String mOutputPath;

    public VideoSnapshot(String inputPath) {
        mInputPath = inputPath;
    }

    public VideoSnapshot(String inputPath, String outputPath) {
        mInputPath = inputPath;
        mOutputPath = outputPath;
    }

    public void setOutputPath(String outputPath) {
        mOutputPath = outputPath;
    }

    /** The frame nearest timeUs (microseconds), null when the video can't be read. */
    public Bitmap setMediaTime(long timeUs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap frame = null;
        try {
            // A bad source or a decode error is caught below and leaves frame null, so no file is
            // written and null is returned.
            retriever.setDataSource(mInputPath);
            frame = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            SVLog.e(TAG, "snapshot failed: " + e.getMessage());
        } finally {
            // Release runs on every path, including failure, so the native retriever is freed each
            // time.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        if (frame != null && mOutputPath != null) {
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(mOutputPath);
                frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                SVLog.e(TAG, "snapshot not saved: " + e.getMessage());
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return frame;
    }
}
