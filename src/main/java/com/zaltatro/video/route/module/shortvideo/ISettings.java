package com.zaltatro.video.route.module.shortvideo;

/**
 * The short-video settings the edit screen reads.
 */
public interface ISettings {

    /** Whether the voice volume is locked, so the edit screen leaves the stored volume alone. */
    boolean isVoiceVolumeLocked();
}
