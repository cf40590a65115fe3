// Stand-in for the OPPO (HeyTap) push SDK: PushManager. The OPPO push service is not rebuilt:
// register answers its callback at once with a failure code and no registration id.
package com.heytap.mcssdk;

import android.content.Context;

import com.heytap.mcssdk.callback.PushAdapter;

public class PushManager {

    /** Code of a register that could not reach the push service. */
    public static final int ERROR_SERVICE_UNAVAILABLE = -2;

    private static final PushManager INSTANCE = new PushManager();

    private String registerId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void register(Context context, String appKey, String appSecret, PushAdapter callback) {
        if (callback != null) {
            callback.onRegister(ERROR_SERVICE_UNAVAILABLE, null);
        }
    }

    public void setRegisterID(String registerId) {
        this.registerId = registerId;
    }
}
