/*
 * Shared base for authentication flows, holding an Activity, an optional progress dialog and a
 * Handler that turns message codes into flow steps. The handler holds the controller weakly. Code
 * 1 calls onPassed() and code 3 dismisses the dialog, and subclass handlers deal with any other
 * codes.
 */
package com.zaltatro.fanxing.modul.auth.verify;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseAuthController {
    /**
     * These are the codes the base handler owns; subclass handlers check isHandledCode() and pass
     * them up instead of handling them.
     */
    private final static List<Integer> handledCodes = new ArrayList<Integer>();

    static {
        handledCodes.add(1);//认证通过
        handledCodes.add(3);//关闭进度框
    }

    protected Activity activity;
    protected Dialog dialog;
    protected Handler handler;

    public BaseAuthController(Activity activity) {
        this.activity = activity;

        // Runs inside the constructor, so an override executes before the subclass's own fields
        // are initialized and should only create the handler.
        initHandler();
    }

    /**
     * 开始认证流程
     */
    public abstract void startAuth();

    protected boolean isHandledCode(int code) {
        return handledCodes.contains(code);
    }

    protected void initHandler() {
        handler = new AuthHandler(this);
    }

    protected void dismissDialog() {
        // Does nothing when no dialog was created or it is already hidden, so repeated dismissals
        // are harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 认证流程结束
     *
     * @param canceled 是否结束当前页面
     */
    protected abstract void onAuthFinished(boolean canceled);

    /**
     * 认证流程结束后是否关闭当前页面
     */
    protected abstract boolean shouldFinishOnFail();

    /**
     * 展示进度显示
     */
    protected abstract void showLoading();

    /**
     * 认证通过的流程
     */
    protected void onPassed() {

    }

    /*************************
     Classes
     *************************/
    protected static class AuthHandler extends Handler {

        protected WeakReference<BaseAuthController> controller;

        public AuthHandler(BaseAuthController controller) {
            this.controller = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            // A controller that has been collected makes its queued messages do nothing.
            BaseAuthController host = controller.get();
            if (host == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    host.onPassed();
                    break;
                case 3:
                    host.dismissDialog();
                    break;
            }
        }
    }
}
