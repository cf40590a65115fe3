/*
 * Holds the single process-wide AuthRequestListener that AuthJsBridge looks up on each call.
 * Registering replaces any earlier listener, and when a Lifecycle is given its destroy event
 * clears the slot. Reading an empty slot throws NullPointerException, so registration has to
 * happen before the page calls in.
 */
package com.zaltatro.moe.h5.authenticate;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.SimpleLifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;

import com.zaltatro.moe.h5.authenticate.a.AuthRequestListener;

/**
 * H5 请求监听的静态持有类
 */

public class AuthRequestHolder {


    private static AuthRequestListener requestListener;


    public static void setRequestListener(AuthRequestListener l, Lifecycle lifecycle) {
        requestListener = l;
        if (lifecycle != null) {
            lifecycle.addObserver(new SimpleLifecycleObserver() {
                @Override
                public void onDestroy(LifecycleOwner owner) {
                    super.onDestroy(owner);
                    // Clears only if no newer listener has replaced this one, so a destroyed
                    // screen cannot remove another screen's listener.
                    if (requestListener == l) {
                        clearRequestListener();
                    }
                }
            });
        }
    }


    public static AuthRequestListener getRequestListener() {

        if (requestListener == null) {
            throw new NullPointerException(" mH5RequestThingListener is null ,must init");
        }
        return requestListener;
    }

    public static void clearRequestListener() {
        requestListener = null;
    }
}
