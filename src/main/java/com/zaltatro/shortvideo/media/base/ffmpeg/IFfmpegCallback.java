package com.zaltatro.shortvideo.media.base.ffmpeg;

import android.os.Bundle;

/**
 * Receives the events of the running ffmpeg or ffprobe command, such as the "frame_pts" of the
 * frame being written.
 */
public interface IFfmpegCallback {
    void onCallback(Bundle bundle);
}
