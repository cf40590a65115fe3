/*
 * Reports video support purely from the decode-mode setting, with no HEVC or server check.
 */
package com.zaltatro.fanxing.common.helper;

import com.zaltatro.fanxing.shortvideo.utils.DecodeModeConfig;

public class VideoSupportHelper {
    public static boolean isSupported(){
        return DecodeModeConfig.isDecodeModeEnabled();
    }
}
