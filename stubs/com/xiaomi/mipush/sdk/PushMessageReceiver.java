// Stand-in for the Xiaomi push SDK: PushMessageReceiver, the app's receiver of push results.
// The stand-in MiPushClient broadcasts its command results to it; onReceive hands them on.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /** Action of the broadcasts that MiPushClient sends to this app's receivers. */
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_COMMAND_MESSAGE = "key_command";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object command = intent.getSerializableExtra(EXTRA_COMMAND_MESSAGE);
        if (command instanceof MiPushCommandMessage) {
            MiPushCommandMessage message = (MiPushCommandMessage) command;
            if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) {
                onReceiveRegisterResult(context, message);
            } else {
                onCommandResult(context, message);
            }
        }
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
