package com.zaltatro.fanxing.shortvideo.localvideo;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.zaltatro.fanxing.shortvideo.controller.FrameProvider;

/**
 * Reads the thumbnail-strip frames of a video file on this device. Times are in ms; frames are
 * scaled down to at most {@link #MAX_FRAME_SIDE} px on their long side.
 */
public class LocalVideoFrameProvider implements FrameProvider {

    private static final int MAX_FRAME_SIDE = 240;

    private final String videoPath;
    private MediaMetadataRetriever retriever;
    private long interval;
    private long duration;

    public LocalVideoFrameProvider(String videoPath) {
        this.videoPath = videoPath;
    }

    /** Opens the file; frames and the length can be read from then on. */
    @Override
    public synchronized void start() {
        if (retriever != null || TextUtils.isEmpty(videoPath)) {
            return;
        }
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(videoPath);
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = d == null ? 0 : Long.parseLong(d);
            retriever = r;
        } catch (RuntimeException e) {
            try {
                r.release();
            } catch (java.io.IOException ignored) {
                // nothing is held any more
            }
        }
    }

    /** The video's length (ms); 0 before {@link #start()} or when the file cannot be read. */
    public long getDuration() {
        return duration;
    }

    @Override
    public void setFrameInterval(long interval) {
        this.interval = interval;
    }

    @Override
    public synchronized Bitmap getFrame(int position) {
        if (retriever == null) {
            return null;
        }
        Bitmap frame;
        try {
            frame = retriever.getFrameAtTime(position * interval * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            return null;
        }
        if (frame == null) {
            return null;
        }
        int longSide = Math.max(frame.getWidth(), frame.getHeight());
        if (longSide <= MAX_FRAME_SIDE) {
            return frame;
        }
        float scale = MAX_FRAME_SIDE / (float) longSide;
        Bitmap scaled = Bitmap.createScaledBitmap(frame, Math.max(1, Math.round(frame.getWidth() * scale)),
                Math.max(1, Math.round(frame.getHeight() * scale)), true);
        if (scaled != frame) {
            frame.recycle();
        }
        return scaled;
    }

    @Override
    public synchronized void release() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
            retriever = null;
        }
    }
}
