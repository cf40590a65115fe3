package com.zaltatro.video.player.listener;

/**
 * Taker of the recorder's player events; ShortVideoRecorder extends it. No first-commit code calls
 * a member of it directly, so it declares none.
 */
public interface PlayerListener {
}
