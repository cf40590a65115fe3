/*
 * Adapts the auto-update library's result listener: results go to the given callback or, when none
 * was supplied, the app exits through MyApplication.exitUpdateApp.
 */
package com.zaltatro.moe.base;

import com.zaltatro.moe.MyApplication;
import com.studio.autoupdate.AutoUpdateListener;
import com.studio.autoupdate.UpdateInfo;

public class UpdateResultHandler implements AutoUpdateListener {

    private UpdateResultCallback callback;

    public UpdateResultHandler(UpdateResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onUpdateResult(int code, UpdateInfo info) {
        if (callback != null) {
            callback.onUpdateResult(code, info);
        } else {
            MyApplication.exitUpdateApp();
        }
    }

    public interface UpdateResultCallback {
        /**
         * Receives the library's code and info unchanged.
         */
        void onUpdateResult(int code, UpdateInfo info);
    }

}
