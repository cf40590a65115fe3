/*
 * Handles Xiaomi push callbacks: it logs most events in debug builds, turns a clicked notification
 * into a MsgEntity and opens its target, and forwards a successful registration ID to the app's
 * registration broadcast. How a click is routed depends on whether the app looks like it is in the
 * foreground.
 */
package com.zaltatro.moe.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.push.entity.MsgEntity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiMessageReceiver extends PushMessageReceiver {
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        if (KGLog.isDebug()) {
            Log.d("xiaomiMiPushManager", "onReceivePassThroughMessage content:" + miPushMessage.toString());
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        if (KGLog.isDebug()) {
            Log.d("xiaomiMiPushManager", "onNotificationMessageClicked content:" + miPushMessage.toString());
        }
        // The action string becomes the entity's source tag; if build returns null the click is
        // dropped without any navigation.
        MsgEntity msg = MsgEntity.build(miPushMessage.getContent(), "com.zaltatro.moe.mi_message_push");
        if (msg == null) {
            return;
        }

        // In the background the entity travels through an activity intent that
        // PushHelper.extractEntity recognizes by this action; in the foreground PushNavigator
        // opens the target directly.
        if (!isAppForeground(context)) {
            startMessageActivity(context, msg);
        } else {
            PushNavigator.open(context, msg);
        }
    }

    private void startMessageActivity(Context context, MsgEntity msg) {
        MsgEntity messageEntity = msg;
        Intent intent = new Intent();
        intent.setAction("com.zaltatro.moe.mi_message_push");
        // Needed because the context here belongs to a receiver, not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("msg", messageEntity);
        context.startActivity(intent);
    }


    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        if (KGLog.isDebug()) {
            Log.d("xiaomiMiPushManager", "onNotificationMessageArrived content:" + miPushMessage.toString());
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        if (KGLog.isDebug()) {
            Log.d("xiaomiMiPushManager", "onCommandResult command:" + miPushCommandMessage.toString());
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        if (KGLog.isDebug()) {
            Log.d("xiaomiMiPushManager", "onReceiveRegisterResult command:" + miPushCommandMessage.toString());
        }
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        String regId = null;
        // The registration ID is the first command argument and stays null if there are none.
        if (arguments != null && arguments.size() > 0) {
            regId = arguments.get(0);
        }
        // Only a successful register command (result code 0) is forwarded. The action and extra
        // keys match those VivoPushMsgReceiver uses, and type 102 puts the ID in the Xiaomi slot
        // of KugouPushBroadcastReceiver.reportRegistration; setPackage limits delivery to this
        // app.
        if ("register".equals(command) && miPushCommandMessage.getResultCode() == 0) {
            String action = String.format("%s_%s", context.getPackageName(), "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
            Intent broadcast = new Intent(action);
            broadcast.setPackage(context.getPackageName());
            broadcast.putExtra("KUGOU_CX_PUSH_REGISTER_ID", regId);
            broadcast.putExtra("KUGOU_CX_PUSH_REGISTER_TYPE", 102);
            context.sendBroadcast(broadcast);
        }
    }

    /**
     * Scans up to 100 running tasks and returns true when any task's top and base activities both
     * belong to this package.
     */
    public static boolean isAppForeground(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo info : runningTaskInfos) {
            if (info.topActivity.getPackageName().equals(ctx.getPackageName())
                    && info.baseActivity.getPackageName().equals(ctx.getPackageName())) {
                return true;
            }
        }
        return false;
    }

}
