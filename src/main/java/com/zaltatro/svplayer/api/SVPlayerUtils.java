/*
 * Answers whether the device can decode H.265 video by scanning the regular codec list once and
 * keeping the result for every later call.
 */
package com.zaltatro.svplayer.api;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Player capabilities of this device.
 */
public final class SVPlayerUtils {

    /**
     * Null until the first check, then the cached answer; the method is synchronized, so two first
     * callers never both scan.
     */
    private static Boolean hevcSupported;

    private SVPlayerUtils() {
    }

    /** True when the device has a decoder for H.265 video; checked once. */
    public static synchronized boolean isHevcSupported() {
        if (hevcSupported == null) {
            boolean found = false;
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                // Only decoders count; encoders are skipped.
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if ("video/hevc".equalsIgnoreCase(type)) {
                        found = true;
                    }
                }
            }
            hevcSupported = found;
        }
        return hevcSupported;
    }
}
