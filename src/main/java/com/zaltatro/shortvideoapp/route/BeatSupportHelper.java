package com.zaltatro.shortvideoapp.route;

import com.zaltatro.shortvideoapp.module.videotemplate.model.BeatRecordSupport;
import com.zaltatro.video.route.module.shortvideo.IDeviceInfo;

/**
 * Singleton registered as BeatSupportHelper. A device supports beat editing once the device
 * check has enabled beat recording for it.
 */
public class BeatSupportHelper implements IDeviceInfo {

    private BeatSupportHelper() {
    }

    public static BeatSupportHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public boolean isSupported() {
        return BeatRecordSupport.isEnabled();
    }

    private static class InstanceHolder {
        private static final BeatSupportHelper INSTANCE = new BeatSupportHelper();
    }
}
