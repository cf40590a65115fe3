package com.zaltatro.framework.component.utils;

import android.content.Context;

import com.zaltatro.framework.component.base.BaseApplication;

/**
 * Hands out the application context to code that has none of its own.
 */
public class ContextProvider {

    private static final ContextProvider INSTANCE = new ContextProvider();

    public static ContextProvider get() {
        return INSTANCE;
    }

    public Context getContext() {
        return BaseApplication.mApplication;
    }
}
