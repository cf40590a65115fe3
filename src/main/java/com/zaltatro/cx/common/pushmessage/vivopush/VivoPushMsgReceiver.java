/*
 * Receives registration IDs from the PushClient SDK and turns each non-empty one into a saved
 * preference and a broadcast to this app; notification clicks are ignored.
 */
package com.zaltatro.cx.common.pushmessage.vivopush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPushMsgReceiver extends OpenClientPushMessageReceiver {
    public VivoPushMsgReceiver() {
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        if (!TextUtils.isEmpty(regId)) {
            notifyRegId(context, regId);
        }
    }

    static void notifyRegId(Context context, String registerId) {
        VivoPushPrefs.saveRegisterId(context, registerId);
        // Uses the same action and extras as the OppoPushCallback broadcast, but with register
        // type 105; setPackage keeps delivery within this package.
        String action = String.format("%s_%s", context.getPackageName(), "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("KUGOU_CX_PUSH_REGISTER_ID", registerId);
        intent.putExtra("KUGOU_CX_PUSH_REGISTER_TYPE", 105);
        context.sendBroadcast(intent);
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
    }
}
