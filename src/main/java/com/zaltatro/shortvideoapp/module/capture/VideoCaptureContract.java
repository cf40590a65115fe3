package com.zaltatro.shortvideoapp.module.capture;

/**
 * Contract of the video capture step of the recorder.
 */
public interface VideoCaptureContract {

    /** Told about the camera capture's start-up; the record control is one. */
    interface VideoCaptureInitListener {
    }
}
