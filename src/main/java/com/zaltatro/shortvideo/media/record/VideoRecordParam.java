package com.zaltatro.shortvideo.media.record;

/**
 * What one recording is made with: output file and video format, encoder, the accompaniment to
 * mix in and the part of the source that is recorded.
 */
public class VideoRecordParam {
    public String destPath;
    public int videoWidth;
    public int videoHeight;
    public int v_bit_rate;
    public int v_fps;
    public int gopSize;
    public boolean useHardwareEncoder;
    /** Whether the microphone is recorded. */
    public boolean r_record_audio;
    /** Path of the accompaniment mixed in, "" or null for none. */
    public String accompany;
    /** Whether the costar video's sound is left out. */
    public boolean isCostarRecAudioMute;
    /** Where in the play source the recording starts, in milliseconds. */
    public long startMs;
    /** Delay before recording starts, in milliseconds. */
    public int delayTime;
}
