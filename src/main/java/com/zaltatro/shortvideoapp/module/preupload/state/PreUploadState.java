package com.zaltatro.shortvideoapp.module.preupload.state;

/**
 * Process-wide state of the publish flow.
 */
public class PreUploadState {
    /** One-shot flag: the next recorder created finishes at once and clears it. */
    public static boolean needFinishRecorder = false;
}
