package com.zaltatro.shortvideo.media.utils;

import android.content.Context;
import android.media.AudioManager;

import com.zaltatro.shortvideo.media.SVRecordEntry;

/**
 * Tells the recorder whether a headset is plugged in, so that it can choose its monitoring mode.
 */
public class HeadsetStateManager {

    /** True when a wired or Bluetooth (A2DP) headset is connected. */
    @SuppressWarnings("deprecation")
    public static boolean headsetPlugged() {
        Context context = SVRecordEntry.getContext();
        if (context == null) {
            return false;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && (audioManager.isWiredHeadsetOn() || audioManager.isBluetoothA2dpOn());
    }
}
