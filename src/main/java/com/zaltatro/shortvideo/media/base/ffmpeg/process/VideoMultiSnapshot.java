package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a short run of frames of a video as JPEGs: frame k (1 to FRAME_COUNT) is taken at
 * start + k * step ms, scaled to the given width and written as outputPrefix + k + ".jpeg"
 * (the prefix is joined to the number as text, so "…/image" gives "…/image1.jpeg").
 */
public class VideoMultiSnapshot {

    /** Frames taken by one transcode. */
    public static final int FRAME_COUNT = 5;

    private final String mInputPath;
    private final String mOutputPrefix;
    private int mStartMs;
    private int mWidth;
    private int mStepMs;
    private Rect mCrop;

    public VideoMultiSnapshot(String inputPath, String outputPrefix) {
        mInputPath = inputPath;
        mOutputPrefix = outputPrefix;
    }

    /**
     * @param startMs first time, in ms; frame 1 is one step after it
     * @param width   width of the written frames in px; 0 or less keeps the video's width
     * @param stepMs  time between two frames, in ms
     * @param crop    part of the frame to keep, null for the whole frame
     */
    public void setData(int startMs, int width, int stepMs, Rect crop) {
        mStartMs = startMs;
        mWidth = width;
        mStepMs = stepMs;
        mCrop = crop;
    }

    /**
     * Writes the frames; returns how many were written. Each frame is the nearest key frame, or
     * the nearest frame when accurate is set (slower).
     */
    public int transcode(boolean accurate) {
        int written = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mInputPath);
        } catch (RuntimeException e) {
            release(retriever);
            return 0;
        }
        int option = accurate ? MediaMetadataRetriever.OPTION_CLOSEST : MediaMetadataRetriever.OPTION_CLOSEST_SYNC;
        for (int k = 1; k <= FRAME_COUNT; k++) {
            String path = mOutputPrefix + k + ".jpeg";
            long timeUs = (mStartMs + (long) k * mStepMs) * 1000L;
            Bitmap frame = retriever.getFrameAtTime(timeUs, option);
            if (frame == null) {
                new File(path).delete();
                continue;
            }
            if (mCrop != null) {
                Rect r = new Rect(mCrop);
                if (r.intersect(0, 0, frame.getWidth(), frame.getHeight())) {
                    frame = Bitmap.createBitmap(frame, r.left, r.top, r.width(), r.height());
                }
            }
            if (mWidth > 0 && frame.getWidth() != mWidth) {
                int height = Math.max(1, Math.round(frame.getHeight() * (mWidth / (float) frame.getWidth())));
                frame = Bitmap.createScaledBitmap(frame, mWidth, height, true);
            }
            try (FileOutputStream out = new FileOutputStream(path)) {
                if (frame.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    written++;
                }
            } catch (IOException e) {
                new File(path).delete();
            }
        }
        release(retriever);
        return written;
    }

    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException ignored) {
            // nothing is held any more
        }
    }

    /** A written frame, or null when it is missing. */
    public Bitmap decodeFile(String path) {
        return new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
    }
}
