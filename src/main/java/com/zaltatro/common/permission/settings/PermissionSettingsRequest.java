/*
 * Opens the permission settings screen through PermissionActivity with itself as the listener.
 * When that screen returns, it calls the stored callback's onComeback on the main thread 100 ms
 * later.
 */
package com.zaltatro.common.permission.settings;

import com.zaltatro.common.permission.PermissionActivity;
import com.zaltatro.common.permission.SettingRequest;
import com.zaltatro.common.permission.handler.DelayedPoster;
import com.zaltatro.common.permission.host.PermissionHost;

/**
 * 说明：权限设置页面 跳转请求
 *
 */

public class PermissionSettingsRequest implements PermissionActivity.SettingListener, SettingRequest {

    private static final DelayedPoster delayedPoster = new DelayedPoster();
    private PermissionHost host;
    private SettingRequest.Callback callback;

    public PermissionSettingsRequest(PermissionHost host) {
        this.host = host;
    }


    @Override
    public SettingRequest callback(SettingRequest.Callback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void start() {
        PermissionActivity.permissionSetting(host.getContext(), this);
    }

    @Override
    public void onSettingReturned() {
        // The callback is read when the runnable runs, so one set after start() is still used, and
        // a null callback makes the return silent.
        delayedPoster.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onComeback();
                }
            }
        }, 100);
    }
}
