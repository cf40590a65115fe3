/*
 * Opens the screen for a clicked push message. The message's JSON body is parsed into a
 * PushEntity, the click is reported, and an intent carries the entity to the main screen for a
 * logged-in user or to the login screen otherwise.
 */
package com.zaltatro.moe.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.activity.MainActivity;
import com.zaltatro.moe.analytics.ShareTracker;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.login.MoeLoginActivity;
import com.zaltatro.moe.push.entity.MsgEntity;
import com.zaltatro.moe.push.entity.PushEntity;
import com.zaltatro.moe.user.MoeUserDao;

/**
 * 推送导航至页面
 *
 */
public class PushNavigator {

    /**
     * msg must be non-null once parsing succeeds, because its msgid is read for the click report.
     */
    public static void open(Context context, MsgEntity msg) {
        PushEntity pushEntity = parseEntity(msg);
        if (pushEntity == null) {
            return;
        }
        //统计推送点击数量
        ShareTracker.reportVarClick(msg.getMsgid(), pushEntity.getTitle());

        context.startActivity(buildIntent(pushEntity));
    }


    /**
     * Returns null for a null entity, an empty message or JSON that Gson cannot parse; every
     * parsing exception is caught, so open then simply does nothing.
     */
    public static PushEntity parseEntity(MsgEntity messageEntity) {
        if (messageEntity == null || TextUtils.isEmpty(messageEntity.getMessage())) {
            return null;
        }
        PushEntity pushEntity;
        try {
            pushEntity = GsonUtils.getGson().fromJson(messageEntity.getMessage(), PushEntity.class);
        } catch (Exception e) {
            pushEntity = null;
        }
        return pushEntity;
    }

    /**
     * Login state is judged only by whether MoeUserDao returns a non-empty user ID.
     */
    protected static Intent buildIntent(PushEntity pushEntity) {
        if (!TextUtils.isEmpty(MoeUserDao.getUserID())) {
            //登录状态
            return buildMainIntent(pushEntity);
        }
        //未登录状态
        return buildLoginIntent(pushEntity);
    }

    private static Intent buildMainIntent(PushEntity pushEntity) {
        Intent intent = new Intent(MyApplication.getContext(), MainActivity.class);
        intent.putExtra("PUSH_ENTITY", pushEntity);
        // NEW_TASK lets callers pass a non-Activity context, as MiMessageReceiver does.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static Intent buildLoginIntent(PushEntity pushEntity) {
        Intent intent = new Intent(MyApplication.getContext(), MoeLoginActivity.class);
        intent.putExtra("PUSH_ENTITY", pushEntity);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

}
