/*
 * Queues upload work in UploadManager, then starts this service with an action string. Android
 * runs onHandleIntent on a worker thread, one intent at a time, and that thread drives the next
 * clip upload or the next session publish. The caller's thread only queues and starts.
 */
package com.zaltatro.svmontage.upload;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.material.model.bean.VideoMaterialEntity;
import com.zaltatro.svmontage.SMLvSession;

public class SMUploadService extends IntentService {

    public SMUploadService() {
        super("SMUploadService");
    }

    /**
     * Any Throwable from startService is swallowed. If that happens, the work stays queued in
     * UploadManager until a later start gets through.
     */
    public static void startAction(Context context, String action) {
        Intent intent = new Intent(context, SMUploadService.class);
        intent.setAction(action);
        try {
            context.startService(intent);
        } catch (Throwable e) {
        }
    }

    public static void uploadEntity(Context context, VideoMaterialEntity videoEntity) {
        // A null entity, or one that fails checkValida, is dropped silently: nothing is queued and
        // the service is not started.
        if (videoEntity != null && videoEntity.checkValida()) {
            // The task is queued before the service starts, so the worker finds it when it polls.
            UploadManager.getInstance().enqueue(videoEntity);
            startAction(context, "lv_item_video_publish");
        }
    }

    public static void uploadSession(Context context, SMLvSession session) {
        UploadManager.getInstance().addSession(session);
        startAction(context, "action_lv_publish");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A redelivered null intent, or any other action, gives no match and does nothing.
        String action = (intent != null) ? intent.getAction() : null;
        if (TextUtils.equals(action, "lv_item_video_publish")) {
            UploadManager.getInstance().runNext();
        } else if (TextUtils.equals(action, "action_lv_publish")) {
            UploadManager.getInstance().publishNextSession();
        }
    }
}
