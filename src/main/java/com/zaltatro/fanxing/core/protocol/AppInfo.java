package com.zaltatro.fanxing.core.protocol;

import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;

/**
 * The facts about this client that protocols send with their parameters: the device id (mid),
 * the client version and the platform.
 */
public class AppInfo {

    /** Sent as "platform": this is the Android client. */
    private static final String PLATFORM = "android";

    /** The md5 device id. */
    public static String getMid() {
        return DeviceUtil.getDeviceIdentifier();
    }

    /** The client version (the version code). */
    public static int getVersion() {
        return AppContext.getClientVersion();
    }

    public static String getPlatform() {
        return PLATFORM;
    }
}
