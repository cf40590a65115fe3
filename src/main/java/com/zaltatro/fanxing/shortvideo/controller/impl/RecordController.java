package com.zaltatro.fanxing.shortvideo.controller.impl;

import android.app.Activity;
import android.content.Context;

import com.zaltatro.fanxing.shortvideo.controller.SessionManager;
import com.zaltatro.fanxing.shortvideo.controller.entrance.PublishCheckConfig;
import com.zaltatro.fanxing.shortvideo.controller.entrance.RecordEntryConfig;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;

/**
 * Holds the server-side record entry config (initialization) and the publish check config
 * (authorization), and answers whether the user may record.
 */
public class RecordController {

    public interface AuthCallback {
        void onComplete();
    }

    private static volatile RecordController instance;

    private final RecordEntryConfig recordConfig = new RecordEntryConfig();
    private final PublishCheckConfig publishConfig = new PublishCheckConfig();

    public static RecordController getInstance() {
        if (instance == null) {
            synchronized (RecordController.class) {
                if (instance == null) {
                    instance = new RecordController();
                }
            }
        }
        return instance;
    }

    /** Loads the record entry config; the callback runs when the request ends either way. */
    public void initialize(Context context, AuthCallback callback) {
        recordConfig.loadFromServer(context, callback);
    }

    public boolean isInitialized() {
        return recordConfig.isLoaded();
    }

    /** Loads the publish check config; the callback runs when the request ends either way. */
    public void authorize(Context context, AuthCallback callback) {
        publishConfig.loadFromServer(context, callback);
    }

    public boolean isAuthorized() {
        return publishConfig.isLoaded();
    }

    public PublishCheckConfig getConfig() {
        return publishConfig;
    }

    public int getInt(String key, int defaultValue) {
        return recordConfig.getInt(key, defaultValue);
    }

    /** The entry is on and this device model is not blacklisted. */
    public boolean isEnabled() {
        return recordConfig.isEnabled() && !recordConfig.isInModelBlacklist();
    }

    public boolean isRestricted() {
        return publishConfig.isForbidden();
    }

    public void handleRestricted(Activity activity) {
        ToastUtils.showToast(activity, "暂不支持录制功能");
    }

    /** Both configs are loaded, the entry is enabled and the user is not forbidden. */
    public boolean canRecord() {
        return isInitialized() && isAuthorized() && isEnabled() && !isRestricted();
    }

    public boolean isGuestRecordEnabled() {
        return recordConfig.getBoolean("guestRecord", false);
    }

    public boolean isTimeLimitEnabled() {
        return recordConfig.isSelectRecordTime();
    }

    /** Whether the record limit index stored on the session is reused. */
    public boolean useCachedLimit() {
        return recordConfig.getBoolean("cacheLimit", false);
    }

    public boolean isFeedbackHidden() {
        return recordConfig.getBoolean("hideFeedback", false);
    }

    /** Devices whose recording is still in testing (model whitelist). */
    public boolean isCameraTestDevice() {
        return recordConfig.isInModelWhitelist();
    }

    public boolean isRealNameCheckEnabled() {
        return publishConfig.isEnableRealAuth();
    }

    /** The recorder has been launched and not closed. */
    public boolean isRecording() {
        return SessionManager.isLaunching;
    }

    /** Reopens the recorder on the current session. */
    public void openRecordPage(Activity activity) {
        SessionManager manager = SessionManager.getInstance();
        manager.openSession(activity, manager.obtainSession(0));
    }

    /** Reloads both configs for the logged-in user. */
    public void syncUserData(Context context) {
        clearUserData();
        initialize(context, null);
        authorize(context, null);
    }

    public void clearUserData() {
        recordConfig.reset();
        publishConfig.reset();
    }

    public void release() {
        clearUserData();
    }
}
