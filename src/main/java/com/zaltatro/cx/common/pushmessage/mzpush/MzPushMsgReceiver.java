/*
 * Turns Meizu push SDK callbacks into the app's package-scoped broadcast, using the same action
 * pattern as the Huawei and Xiaomi classes. A push id reaches onRegister either from the SDK or
 * from onSubTagsStatus, which takes it from a tag query result, and is broadcast with register
 * type 103. Notification clicks are copied into a PushMessage and broadcast. The alias from an
 * alias query is stored in PushStore. The remaining callbacks have empty bodies.
 */
package com.zaltatro.cx.common.pushmessage.mzpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.cx.common.pushmessage.core.PushStore;
import com.zaltatro.cx.common.pushmessage.entity.PushMessage;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import java.util.List;

public class MzPushMsgReceiver extends MzPushMessageReceiver {

    /**
     * 注册状态的回调
     */
    @Deprecated
    @Override
    public void onRegister(Context context, String pushId) {
        // The push id is broadcast exactly as received, with no emptiness check, so a null or
        // empty id is sent as is.
        String action = String.format("%s_%s", context.getPackageName(), "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("KUGOU_CX_PUSH_REGISTER_ID", pushId);
        intent.putExtra("KUGOU_CX_PUSH_REGISTER_TYPE", 103);
        context.sendBroadcast(intent);
    }

    /**
     * 通知消息的回调
     */
    @Override
    public void onMessage(Context context, String s) {

    }

    /**
     * 通知消息是否接收成功
     */
    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {

    }

    /**
     * 通知点击的回调
     */
    @Override
    public void onNotificationClicked(Context context, MzPushMessage message) {
        String action = String.format("%s_%s", context.getPackageName(), "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        // The first argument 4 matches the Xiaomi click event, but the boolean flag is false here.
        PushMessage msg = new PushMessage(4, false, "platform_meizu");
        // The fields map differently from Xiaomi: the self-defined content becomes the content,
        // the visible content becomes the description and the task id becomes the message id.
        msg.setContent(message.getSelfDefineContentString());
        msg.setDescription(message.getContent());
        msg.setTitle(message.getTitle());
        msg.setMessageId(message.getTaskId());
        intent.putExtra("KUGOU_CX_PUSH_EXTRA_EXTRA", msg);
        context.sendBroadcast(intent);
    }

    /**
     * 通知栏消息删除的回调
     */
    @Override
    public void onNotificationDeleted(Context context, MzPushMessage mzPushMessage) {

    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {

    }

    /**
     * send unregister app result
     */
    @Deprecated
    @Override
    public void onUnRegister(Context context, boolean b) {

    }

    /**
     * push开关状态的回调
     */
    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {

    }

    /**
     * 注册结果的回调
     */
    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {

    }

    /**
     * 查询订阅的tags的回调
     */
    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        // A null status skips straight to the log line at the end.
        if (null != subTagsStatus) {
            // For code 20001 the push id comes from PushManager instead of the status; a non-empty
            // id is broadcast and the tag scan is skipped, while an empty one falls through to the
            // scan.
            if ("20001".equals(subTagsStatus.code)) {
                String pushId = PushManager.getPushId(context);
                if (!TextUtils.isEmpty(pushId)) {
                    Log.e("MzPushManager", "++pushId:" + pushId);
                    onRegister(context, pushId);
                    return;
                }
            }
            List<SubTagsStatus.Tag> tags = subTagsStatus.getTagList();
            if (tags != null && tags.size() > 0) {
                for (SubTagsStatus.Tag tag : tags) {
                    // The first tag named registerPush triggers one broadcast of the status's push
                    // id; break ends the loop, so repeated tags still send only one intent.
                    if (tag.getTagName().equals("registerPush")) {
                        onRegister(context, subTagsStatus.getPushId());
                        break;
                    }
                }
            }
        }
        Log.d("MzPushManager", "标签回调:" + subTagsStatus);

    }

    /**
     * 查询订阅的alias的回调
     */
    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        // Stores the queried alias under the MzPushAlias key in PushStore; nothing is broadcast
        // for alias results.
        PushStore.getInstance().save(context, "MzPushAlias", subAliasStatus.getAlias());
    }

    /**
     * 取消注册状态的回调
     */
    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {

    }


}
