/*
 * Turns Xiaomi MiPush callbacks into broadcasts inside the app. Each message callback copies the
 * content, description, title and message id into a PushMessage. It sends that object as an extra
 * on an intent whose action is the package name plus a fixed suffix, the same action the Huawei
 * and Meizu classes use. Pass-through, arrival and click events are told apart by the PushMessage
 * constructor arguments. Registration results go to MiPushService's static listener and, on
 * success, are broadcast as a register id with type 102.
 */
package com.zaltatro.cx.common.pushmessage.mipush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zaltatro.cx.common.pushmessage.entity.PushMessage;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {
    private static final String TAG = "MiPushManager";

    @Override
    public void onReceiveMessage(Context context, MiPushMessage miPushMessage) {
        // Defers to the SDK base class; no broadcast is sent for this callback.
        super.onReceiveMessage(context, miPushMessage);
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        String content = message.getContent();
        String action = String.format("%s_%s", context.getPackageName(), "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
        Intent intent = new Intent(action);
        // The first argument is 3 here, 2 for arrivals and 4 for clicks, so receivers of the
        // shared action can tell the three callbacks apart; platform_xiaomi names the source.
        PushMessage msg = new PushMessage(3, false, "platform_xiaomi");
        msg.setContent(content);
        intent.setPackage(context.getPackageName());
        msg.setDescription(message.getDescription());
        msg.setTitle(message.getTitle());
        msg.setMessageId(message.getMessageId());
        intent.putExtra("KUGOU_CX_PUSH_EXTRA_EXTRA", msg);
        context.sendBroadcast(intent);

        Log.d(TAG, "onReceivePassThroughMessage content:" + message.toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        String content = message.getContent();
        String action = String.format("%s_%s", context.getPackageName(), "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
        Intent intent = new Intent(action);
        // Clicks are the only Xiaomi event built with the boolean flag set to true.
        PushMessage msg = new PushMessage(4, true, "platform_xiaomi");
        msg.setContent(content);
        msg.setDescription(message.getDescription());
        msg.setTitle(message.getTitle());
        msg.setMessageId(message.getMessageId());
        intent.putExtra("KUGOU_CX_PUSH_EXTRA_EXTRA", msg);
        context.sendBroadcast(intent);
        Log.d(TAG, "onNotificationMessageClicked content:" + message.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        String content = message.getContent();
        String action = String.format("%s_%s", context.getPackageName(), "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
        Intent intent = new Intent(action);
        PushMessage msg = new PushMessage(2, false, "platform_xiaomi");
        msg.setContent(content);
        intent.setPackage(context.getPackageName());
        msg.setDescription(message.getDescription());
        msg.setTitle(message.getTitle());
        msg.setMessageId(message.getMessageId());
        intent.putExtra("KUGOU_CX_PUSH_EXTRA_EXTRA", msg);
        context.sendBroadcast(intent);
        Log.d(TAG, "onNotificationMessageArrived content:" + message.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        // Command results are only logged; nothing is broadcast.
        Log.d(TAG, "onCommandResult command:" + message.toString());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.d(TAG, "onReceiveRegisterResult command:" + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // A null or empty argument list yields null rather than an exception.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // Only the register command is acted on; any other command just gets the log line above.
        if ("register".equals(command)) {
            if (MiPushService.listener != null) {
                // A result code of 0 counts as success; the long code is narrowed to int for the
                // listener.
                MiPushService.listener.onInitResult(message.getResultCode() == 0L, (int) message.getResultCode());
            }
            // Only a successful registration is broadcast, with the first command argument as the
            // register id (null if there was none) and register type 102.
            if (message.getResultCode() == 0L) {
                String action = String.format("%s_%s", context.getPackageName(), "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
                Intent intent = new Intent(action);
                intent.setPackage(context.getPackageName());
                intent.putExtra("KUGOU_CX_PUSH_REGISTER_ID", cmdArg1);
                intent.putExtra("KUGOU_CX_PUSH_REGISTER_TYPE", 102);
                context.sendBroadcast(intent);
            }
        }

    }

}
