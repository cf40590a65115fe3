/*
 * Handles vivo push callbacks. A clicked notification's "data" parameter is relaunched as an
 * activity intent with the vivo view action, which PushHelper.extractEntity parses. A new
 * registration ID is broadcast to KugouPushBroadcastReceiver with type 105.
 */
package com.zaltatro.moe.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.Map;

public class VivoPushMsgReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
        KGLog.d("VivoPushMsgReceiver", "onNotificationMessageClicked:" + upsNotificationMessage.toString());
        Map<String, String> params = upsNotificationMessage.getParams();
        String data = params.get("data");
        // If the "data" parameter is missing, the null value leads extractEntity to return no
        // entity.
        startViewActivity(context, data);
    }

    private void startViewActivity(Context context, String data) {
        // Any exception from starting the activity, such as no activity handling the action, is
        // caught and ignored.
        try {
            Intent intent = new Intent();
            intent.setAction("com.zaltatro.moe.push.VIEW_VIVO");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("data", data);
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }

    @Override
    public void onReceiveRegId(Context context, String s) {
        if (TextUtils.isEmpty(s)) {
            return;
        }
        broadcastRegId(context, s);
    }

    /**
     * A package-scoped broadcast with the same action and extra keys as MiMessageReceiver; type
     * 105 maps to the vivo slot.
     */
    static void broadcastRegId(Context context, String regId) {
        String action = String.format("%s_%s", context.getPackageName(), "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
        Intent broadcast = new Intent(action);
        broadcast.setPackage(context.getPackageName());
        broadcast.putExtra("KUGOU_CX_PUSH_REGISTER_ID", regId);
        broadcast.putExtra("KUGOU_CX_PUSH_REGISTER_TYPE", 105);
        context.sendBroadcast(broadcast);
    }

}
