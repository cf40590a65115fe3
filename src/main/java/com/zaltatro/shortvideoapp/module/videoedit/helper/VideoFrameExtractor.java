package com.zaltatro.shortvideoapp.module.videoedit.helper;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Reads thumbnail frames of one video for the split strip. Frames are kept per slot of
 * frameDuration ms; a frame not read yet is read on a worker thread, getFrame answers null
 * meanwhile and the listener is told once it is there.
 */
public class VideoFrameExtractor {
    private final String path;
    private long frameDuration = 1000;
    private FrameExtractListener listener;
    private final Map<Long, Bitmap> frames = new HashMap<>();
    private final Set<Long> pending = new HashSet<>();
    private final ExecutorService worker = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    public VideoFrameExtractor(String path) {
        this.path = path;
    }

    public void setFrameDuration(long frameDuration) {
        if (frameDuration > 0) {
            this.frameDuration = frameDuration;
        }
    }

    public void setFrameExtractListener(FrameExtractListener listener) {
        this.listener = listener;
    }

    /**
     * The frame at timeMs, or null while it is still being read.
     */
    public Bitmap getFrame(int timeMs) {
        final long slot = timeMs / frameDuration;
        synchronized (frames) {
            Bitmap frame = frames.get(slot);
            if (frame != null || !pending.add(slot)) {
                return frame;
            }
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap frame = readFrame(slot * frameDuration);
                synchronized (frames) {
                    pending.remove(slot);
                    if (frame != null) {
                        frames.put(slot, frame);
                    }
                }
                if (frame != null && listener != null) {
                    listener.onFrameExtracted();
                }
            }
        });
        return null;
    }

    /**
     * Drops the kept frame of the slot that holds timeMs.
     */
    public void releaseFrame(int timeMs) {
        synchronized (frames) {
            frames.remove(timeMs / frameDuration);
        }
    }

    private Bitmap readFrame(long timeMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    public interface FrameExtractListener {
        void onFrameExtracted();
    }
}
