/*
 * Hands out one reusable LoadingProgressDialog per activity, cached through a weak reference so a
 * discarded dialog can be garbage-collected.
 */
package com.zaltatro.moe.videoupload.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;

import com.zaltatro.moe.videoupload.eidtvideo.view.LoadingProgressDialog;

import java.lang.ref.WeakReference;

public class DialogHelper {

    private static WeakReference<LoadingProgressDialog> dialogRef;
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static LoadingProgressDialog showProgressDialog(Activity activity, final String msg) {

        LoadingProgressDialog loadingVB = null;
        // A new dialog is built when none is cached, the cached one was collected, or it belongs
        // to another activity; back presses and outside touches cannot cancel it, and its progress
        // tops out at 100.
        if (dialogRef == null || (loadingVB = dialogRef.get()) == null || loadingVB.getOwnerActivity() != activity) {
            loadingVB = new LoadingProgressDialog(activity);
            loadingVB.setOwnerActivity(activity);
            loadingVB.setMaxProgress(100);
            loadingVB.setCancelable(false);
            loadingVB.setCanceledOnTouchOutside(false);
            WindowManager.LayoutParams lp = loadingVB.getWindow().getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialogRef = new WeakReference<>(loadingVB);
        }
        // The local variable still holds any new dialog strongly, so this lookup cannot return a
        // collected one.
        loadingVB = dialogRef.get();
        // Every call, reused dialog or not, restarts progress at 0 and replaces the message.
        loadingVB.updateProgress(0);
        loadingVB.setMessage(msg);
        return loadingVB;
    }

}
