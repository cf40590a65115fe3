/*
 * Turns push-notification launch intents from four vendor channels into MsgEntity objects and
 * opens their targets. It also provides helpers that make KugouPushBroadcastReceiver report the
 * registration ID again. extractEntity recognizes each channel by the intent's action and data,
 * and handleIntent uses its result to decide whether to navigate.
 */
package com.zaltatro.moe.push;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.push.entity.MsgEntity;

/**
 * 推送消息中转
 */
public class PushHelper {

    /**
     * Returns true only when an entity was extracted and the activity is not the root of its task,
     * in which case PushNavigator opens the target; for a root activity nothing is opened and
     * false is returned.
     */
    public static boolean handleIntent(Activity activity, Intent intent) {
        if (intent == null) {
            return false;
        }

        if (activity == null) {
            return false;
        }
        MsgEntity messageEntity = extractEntity(intent);

        if (messageEntity == null) {
            return false;
        }
        if (!activity.isTaskRoot()) {
            //重新构建
            PushNavigator.open(activity, messageEntity);
            return true;
        }

        return false;
    }

    public static MsgEntity extractEntity(Intent intent) {
        String action = intent.getAction();

        MsgEntity messageEntity = null;
        // OPPO and vivo intents carry the JSON in the "data" extra. Huawei intents are ACTION_VIEW
        // intents whose URI carries it in the "data" query parameter. The guard methods make sure
        // extras or data exist before they are read. Xiaomi entities arrive already built and
        // serialized under "msg".
        if (isHuaweiAction(intent, action) || isOppoAction(intent, action) || isVivoAction(intent, action)) {
            String msgContent = null;

            //oppo
            if ("com.zaltatro.moe.push.VIEW".equals(action)) {
                msgContent = intent.getExtras().getString("data");
                KGLog.d("PushHelp", "startPush oppo" + msgContent);
            } else {
                //vivo
                if ("com.zaltatro.moe.push.VIEW_VIVO".equals(action)) {
                    msgContent = intent.getExtras().getString("data");
                    KGLog.d("PushHelp", "startPush vivo" + msgContent);
                } else {
                    //huawei
                    Uri uri = intent.getData();
                    String param = uri.getQueryParameter("data");
                    msgContent = param;
                    KGLog.d("PushHelp", "startPush 华为" + param);
                }
            }

            // Empty or missing content gives null; the action is passed to MsgEntity.build as the
            // source tag.
            if (!TextUtils.isEmpty(msgContent)) {
                messageEntity = MsgEntity.build(msgContent, action);
            }

        } else if ("com.zaltatro.moe.mi_message_push".equals(action)) {
            //小米
            messageEntity = (MsgEntity) intent.getSerializableExtra("msg");
        }

        return messageEntity;
    }

    private static boolean isVivoAction(Intent intent, String action) {
        return "com.zaltatro.moe.push.VIEW_VIVO".equals(action) && intent.getExtras() != null;
    }

    private static boolean isOppoAction(Intent intent, String action) {
        return "com.zaltatro.moe.push.VIEW".equals(action) && intent.getExtras() != null;
    }

    private static boolean isHuaweiAction(Intent intent, String action) {
        return Intent.ACTION_VIEW.equals(action) && intent.getData() != null && intent.getData().toString().startsWith("customscheme://com.zaltatro.moe/notify_detail");
    }

    /**
     * Also clears the stored user ID, so the duplicate check fails even when the registration ID
     * is unchanged; the resend still does nothing if no valid ID has been received.
     */
    public static void resetRegistration() {
        KugouPushBroadcastReceiver.reportedUserId = "";
        KugouPushBroadcastReceiver.reportedRegId = null;
        KugouPushBroadcastReceiver.resendRegistration();
    }

    public static void resendRegistration() {
        KugouPushBroadcastReceiver.resendRegistration();
    }

}
