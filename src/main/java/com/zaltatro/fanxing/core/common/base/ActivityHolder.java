/*
 * Holds an Activity and a View for a helper object, with an alive flag that the constructor sets
 * and that detach or destroy clear along with the Activity reference.
 */
package com.zaltatro.fanxing.core.common.base;

import android.app.Activity;
import android.view.View;

/**
 * 代理基础类，增加对Activity的操作
 */
public class ActivityHolder {

    protected Activity activity;
    protected View view;
    protected boolean alive = false;
    protected boolean hidden = false;

    public ActivityHolder(Activity activity) {
        super();
        this.activity = activity;
        alive = true;
    }

    public void attachView(View view) {
        this.view = view;
    }

    public void detach() {
        alive = false;
        activity = null;
    }

    public void destroy() {
        alive = false;
        activity = null;
    }

    /**
     * True once detach or destroy has dropped the Activity, or while the Activity is finishing, so
     * callers can return before touching it.
     */
    public final boolean isActivityInvalid() {
        return activity == null || activity.isFinishing();
    }

    public Activity getActivity() {
        return activity;
    }
}
