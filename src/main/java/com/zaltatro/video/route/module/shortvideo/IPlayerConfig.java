package com.zaltatro.video.route.module.shortvideo;

/**
 * Registered as "HardwareDecodeHelper": whether the players decode video in hardware.
 */
public interface IPlayerConfig {

    boolean isHardwareDecode();
}
