package com.zaltatro.shortvideo.media.base.ffmpeg.process;

/**
 * What a probe of a media file found. Durations are in seconds, the bit rate in bits per second;
 * a field the file does not have stays 0 or null.
 */
public class MediaInfo {

    public int width;
    public int height;
    /** Clockwise rotation of the video stream in degrees. */
    public int v_rotate;
    public int bit_rate;
    public float frame_rate;
    public double duration;
    public double video_duration;
    public double audio_duration;
    public String v_codec_name;
    public String audio_codec_name;
    public String pix_fmt;
    public String major_brand;

    @Override
    public String toString() {
        return "MediaInfo{" + width + "x" + height + ", rotate=" + v_rotate + ", bit_rate=" + bit_rate
                + ", frame_rate=" + frame_rate + ", duration=" + duration + ", video=" + v_codec_name
                + "/" + video_duration + ", audio=" + audio_codec_name + "/" + audio_duration
                + ", pix_fmt=" + pix_fmt + ", major_brand=" + major_brand + "}";
    }
}
