/*
 * Stand-in: the FFmpeg demuxer is native and not rebuilt here. This class reads the stream's
 * format with Android's MediaMetadataRetriever and keeps the source, seek and audio state; it
 * hands on no packets.
 */
package com.zaltatro.shortvideo.media.extractor;

import android.media.MediaMetadataRetriever;

import com.zaltatro.shortvideo.media.process.FormatInfo;

public class FfmpegExtractor {

    private FormatInfo mFormatInfo;
    private String mPath;
    private long mSeekMs;
    private boolean mAudioDisabled;
    private boolean mStarted;

    /** Reads the source's video format; false when the file has no readable video. */
    public boolean setDataSource(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (width == null || height == null) {
                return false;
            }
            FormatInfo info = new FormatInfo();
            info.width = Integer.parseInt(width);
            info.height = Integer.parseInt(height);
            String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            info.rotateAngle = rotation == null ? 0 : Integer.parseInt(rotation);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            info.vidoeDuration = duration == null ? 0 : Long.parseLong(duration);
            mFormatInfo = info;
            mPath = path;
            return true;
        } catch (RuntimeException e) {
            return false;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** The file given to setDataSource. */
    public String getDataSource() {
        return mPath;
    }

    public FormatInfo getmFormatInfo() {
        return mFormatInfo;
    }

    public void seekTo(long timeMs) {
        mSeekMs = timeMs;
    }

    public void disableAudio(boolean disable) {
        mAudioDisabled = disable;
    }

    public void start() {
        mStarted = true;
    }

    public void stop() {
        mStarted = false;
    }

    public void release() {
        mStarted = false;
        mFormatInfo = null;
    }
}
