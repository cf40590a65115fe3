// Stand-in for the Umeng common SDK: UMConfigure. Umeng analytics is not rebuilt; the settings
// are kept and nothing is sent anywhere.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean processEvent;

    public static void init(Context context, String appKey, String channel, int deviceType,
                            String pushSecret) {
    }

    public static void setProcessEvent(boolean enable) {
        processEvent = enable;
    }
}
