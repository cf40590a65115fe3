/*
 * Records the latest collected flag per photo id from local broadcasts with the action
 * wish_photo_collect_changed. The receiver is registered at the given lifecycle's onCreate and
 * unregistered at onDestroy, so collectedStates only changes between those two callbacks and keeps
 * its entries afterwards.
 */
package com.zaltatro.moe.plan.util

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.SimpleLifecycleObserver
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.util.SimpleArrayMap
import com.zaltatro.moe.MyApplication

/**
 * 心愿单壁纸收藏状态追踪器
 * 通过 LocalBroadcast 监听收藏变化，记住哪些被收藏过
 */
class WishPhotoCollectTracker(lifecycle: Lifecycle) {

    val collectedStates = SimpleArrayMap<String, Boolean>()

    private val collectReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // An intent without p_id is ignored, and a missing collected extra counts as false.
            val pid = intent.getStringExtra("p_id") ?: return
            val collected = intent.getBooleanExtra("collected", false)
            // A later broadcast for the same id overwrites the earlier value.
            collectedStates.put(pid, collected)
        }
    }

    private val lifecycleObserver = object : SimpleLifecycleObserver() {
        override fun onCreate(owner: LifecycleOwner) {
            LocalBroadcastManager.getInstance(MyApplication.getContext())
                .registerReceiver(collectReceiver, IntentFilter("wish_photo_collect_changed"))
        }

        override fun onDestroy(owner: LifecycleOwner) {
            LocalBroadcastManager.getInstance(MyApplication.getContext())
                .unregisterReceiver(collectReceiver)
        }
    }

    init {
        lifecycle.addObserver(lifecycleObserver)
    }
}
