package com.zaltatro.shortvideoapp.module.player.playcontrol;

/**
 * A page that plays video and takes part in {@link PlayControl}: only one member plays at a time.
 */
public interface PlayMember {
    /**
     * This member may play now.
     */
    void onPlayActive();

    /**
     * Another member took over playback; this one stops.
     */
    void onPlayInactive();

    /**
     * Hands the member the control it was registered with, or null when it is unregistered.
     */
    void setPlayControl(PlayControl control);
}
