package com.zaltatro.moe.videoupload.util;

import android.content.Context;

import java.lang.ref.WeakReference;

public class ContextHolder {

    private static WeakReference<Context> contextRef;
    /**
     * 初始化BaseUtils
     */
    public static void init(Context context) {
        // Held weakly; init must run before getContext is used.
        contextRef = new WeakReference<Context>(context);
    }

    public static Context getContext() {
        if (null == contextRef) {
            throw new IllegalArgumentException("Initialize BaseUtils with invoke init()");
        } else {
            // Throws until init has been called. It always returns the application context, not
            // the stored one.
            return contextRef.get().getApplicationContext();
        }
    }

}
