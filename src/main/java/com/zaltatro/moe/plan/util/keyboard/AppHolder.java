/*
 * Lazily caches the Application obtained from MyApplication and returns it on later calls. If none
 * is available it throws NullPointerException rather than returning null.
 */
package com.zaltatro.moe.plan.util.keyboard;

import android.app.Application;

import com.zaltatro.moe.MyApplication;

public final class AppHolder {

    private static Application application;

    public static Application getApplication() {
        if (application != null) return application;
        application = MyApplication.getInstance().getApplication();
        if (application == null) {
            throw new NullPointerException("reflect failed.");
        }
        return application;
    }
}
