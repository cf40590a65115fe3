/*
 * Adapts a plain Context to PermissionHost, starting intents directly from an Activity and as a
 * new task from any other context.
 */
package com.zaltatro.common.permission.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class ContextPermissionHost extends PermissionHost {
    private Context context;

    public ContextPermissionHost(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void startIntent(Intent intent) {
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity, and setFlags
        // replaces any flags already set on the intent.
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void startIntentForResult(Intent intent, int requestCode) {
        // Only an Activity can deliver a result, so for other contexts the request code is dropped
        // and nothing comes back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            // 使用Application 上下文 启动 需要添加标记取消警告
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
