// Stand-in for the vivo push SDK: PushClient. The vivo push service is not rebuilt: the device
// reports no push support, turnOnPush answers its listener at once with a failure state, and
// there is never a registration id.
package com.vivo.push;

import android.content.Context;

import com.vivo.push.util.VivoPushException;

public class PushClient {

    /** State of a request that could not reach the push service. */
    public static final int STATE_SERVICE_UNAVAILABLE = 101;

    private static final PushClient INSTANCE = new PushClient();

    public static PushClient getInstance(Context context) {
        return INSTANCE;
    }

    /** The stand-in needs no manifest entries, so there is nothing to reject. */
    public void checkManifest() throws VivoPushException {
    }

    public void initialize() {
    }

    public boolean isSupport() {
        return false;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (listener != null) {
            listener.onStateChanged(STATE_SERVICE_UNAVAILABLE);
        }
    }

    public String getRegId() {
        return null;
    }
}
