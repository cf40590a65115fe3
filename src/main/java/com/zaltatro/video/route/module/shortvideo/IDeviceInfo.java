package com.zaltatro.video.route.module.shortvideo;

/**
 * Registered as "BeatSupportHelper": whether this device may use beat (template) editing.
 */
public interface IDeviceInfo {

    boolean isSupported();
}
