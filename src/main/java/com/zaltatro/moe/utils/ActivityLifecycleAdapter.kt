/*
 * Can be passed to Application.registerActivityLifecycleCallbacks with only the needed callbacks
 * overridden, because the class is open and every callback is a no-op, so events that aren't
 * overridden are ignored.
 */
package com.zaltatro.moe.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Activity生命周期回调的空实现，子类选择性重写此类方法
 *
 */
open class ActivityLifecycleAdapter : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
