// Stand-in for the native FFmpeg prober.
package com.zaltatro.shortvideo.media.base.ffmpeg.process;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the native FFmpeg prober, which is not rebuilt here: it reads the same facts through
 * Android's own media classes (MediaMetadataRetriever for size, rotation, bit rate and duration,
 * MediaExtractor for the streams' codecs, durations and frame rate) and the MP4 header for the
 * major brand. Returns null for a file that cannot be read.
 */
public final class Ffprobe {

    private Ffprobe() {
    }

    public static MediaInfo getMediaInfo(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        MediaInfo info = new MediaInfo();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            info.width = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.v_rotate = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            info.bit_rate = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            info.duration = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000.0;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        readStreams(filePath, info);
        info.major_brand = readMajorBrand(filePath);
        return info;
    }

    private static void readStreams(String filePath, MediaInfo info) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(filePath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                double seconds = format.containsKey(MediaFormat.KEY_DURATION)
                        ? format.getLong(MediaFormat.KEY_DURATION) / 1000000.0 : info.duration;
                if (mime == null) {
                    continue;
                }
                if (mime.startsWith("video/") && info.v_codec_name == null) {
                    info.v_codec_name = codecName(mime);
                    info.video_duration = seconds;
                    if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                        info.frame_rate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                    }
                    info.pix_fmt = MediaFormat.MIMETYPE_VIDEO_AVC.equals(mime) ? pixelFormat(format) : null;
                } else if (mime.startsWith("audio/") && info.audio_codec_name == null) {
                    info.audio_codec_name = codecName(mime);
                    info.audio_duration = seconds;
                }
            }
        } catch (IOException | RuntimeException e) {
            // streams stay unknown
        } finally {
            extractor.release();
        }
    }

    /** FFmpeg's name for a stream's MIME type. */
    private static String codecName(String mime) {
        switch (mime) {
            case MediaFormat.MIMETYPE_VIDEO_AVC:
                return "h264";
            case MediaFormat.MIMETYPE_VIDEO_HEVC:
                return "hevc";
            case MediaFormat.MIMETYPE_VIDEO_MPEG4:
                return "mpeg4";
            case MediaFormat.MIMETYPE_AUDIO_AAC:
                return "aac";
            case MediaFormat.MIMETYPE_AUDIO_MPEG:
                return "mp3";
            default:
                return mime.substring(mime.indexOf('/') + 1);
        }
    }

    /** H.264's High 4:2:2 and 4:4:4 profiles carry those samplings; every other profile is 4:2:0. */
    private static String pixelFormat(MediaFormat format) {
        if (Build.VERSION.SDK_INT >= 23 && format.containsKey(MediaFormat.KEY_PROFILE)) {
            int profile = format.getInteger(MediaFormat.KEY_PROFILE);
            if (profile == 0x20) {
                return "yuv422p";
            }
            if (profile == 0x40) {
                return "yuv444p";
            }
        }
        return "yuv420p";
    }

    /** The major brand of an ISO media file's leading ftyp box, or null for other files. */
    private static String readMajorBrand(String filePath) {
        byte[] head = new byte[12];
        try (InputStream in = new FileInputStream(filePath)) {
            if (in.read(head) == head.length && head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p') {
                return new String(head, 8, 4, "US-ASCII").trim();
            }
        } catch (IOException e) {
            // not readable as a file
        }
        return null;
    }

    private static int parseInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
