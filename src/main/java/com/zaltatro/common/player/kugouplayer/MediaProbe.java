/*
 * Reads the duration once, in the constructor, through MediaMetadataRetriever; the retriever is
 * released whatever happens, and toString reports the path with the result.
 */
package com.zaltatro.common.player.kugouplayer;

import android.media.MediaMetadataRetriever;

/**
 * Reads the duration of a media file; 0 when it cannot be read.
 */
public class MediaProbe {

    /** Duration in milliseconds. */
    public int mDuration;
    private final String path;

    public MediaProbe(String path) {
        this.path = path;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A non-numeric value makes parseInt throw NumberFormatException, a RuntimeException,
            // so the catch below turns it into 0.
            mDuration = duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            mDuration = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public String toString() {
        return "MediaProbe{path=" + path + ", duration=" + mDuration + "}";
    }
}
