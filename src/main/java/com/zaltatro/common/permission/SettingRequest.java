package com.zaltatro.common.permission;

/**
 * Opens the app's permission settings page and tells the callback when the user comes back.
 */
public interface SettingRequest {

    SettingRequest callback(Callback callback);

    void start();

    interface Callback {
        void onComeback();
    }
}
