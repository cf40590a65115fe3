// Stand-in for the Xiaomi push SDK: MiPushClient. The Xiaomi push service is not rebuilt:
// registerPush answers at once, to this app's PushMessageReceiver, with a failed "register"
// command (service unavailable), so no registration id is ever handed out.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";

    /** Result code of a register that could not reach the push service. */
    public static final long ERROR_SERVICE_UNAVAILABLE = 70000001L;

    public static void registerPush(Context context, String appId, String appKey) {
        Logger.log("registerPush: Xiaomi push service not available");
        MiPushCommandMessage result = new MiPushCommandMessage(COMMAND_REGISTER,
                ERROR_SERVICE_UNAVAILABLE, "push service not available",
                Collections.<String>emptyList());
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND_MESSAGE, result);
        context.sendBroadcast(intent);
    }
}
