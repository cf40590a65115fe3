package com.zaltatro.shortvideoapp.route;

import com.zaltatro.fanxing.common.helper.VideoSupportHelper;
import com.zaltatro.video.route.module.shortvideo.IPlayerConfig;

/**
 * Singleton registered as HardwareDecodeHelper. Hardware decoding follows the decode mode switch
 * that the server sends.
 */
public class HardwareDecodeHelper implements IPlayerConfig {

    private HardwareDecodeHelper() {
    }

    public static HardwareDecodeHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public boolean isHardwareDecode() {
        return VideoSupportHelper.isSupported();
    }

    private static class InstanceHolder {
        private static final HardwareDecodeHelper INSTANCE = new HardwareDecodeHelper();
    }
}
