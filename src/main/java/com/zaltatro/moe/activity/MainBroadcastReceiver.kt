/*
 * Reacts to three in-app broadcast actions. A level-up opens the level-up screen and refreshes the
 * locally saved user level. A lolly-count action shows the default guide layer. A new-messages
 * action posts an event and shows chat popups over the current activity. The receiver registers
 * itself dynamically through register, to be paired with unregister on the same context. On API 33
 * and later it is registered as not exported, so only this app's broadcasts reach it.
 */
package com.zaltatro.moe.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.utils.NumberUtils
import com.zaltatro.moe.me.entity.UpdateUserInfo
import com.zaltatro.moe.me.util.FirstTaskGuideManager
import com.zaltatro.moe.news.entity.ListChatEntity
import com.zaltatro.moe.news.entity.NewMessageEvent
import com.zaltatro.moe.news.popup.ChatPopupManager
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.utils.AppConstants
import de.greenrobot.event.EventBus

class MainBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        if ("level_up" == action) {
            AppNavigator.openUserLevelUp(context, intent.getIntExtra(AppConstants.LEVEL_KEY, 0))

            //update local user info
            val subLevel = intent.getStringExtra(AppConstants.SUB_LEVEL_KEY)
            val updateUserInfo = UpdateUserInfo()
            EventBus.getDefault().post(updateUserInfo)
            // The saved level is only overwritten when the sub-level parses to a positive number.
            // A null, unparseable or zero value falls back to 0.0 and leaves the stored entity
            // untouched, e.g. "3.5" is saved, "abc" is not.
            if (NumberUtils.parseDoubleOrDefault(subLevel, 0.0) > 0) {
                val entity = MoeUserDao.getMoeUserEntity()
                entity.setLevel(subLevel)
                MoeUserDao.saveUserEntity(entity)
            }
        } else if ("lolly_num_50" == action) {
            FirstTaskGuideManager.showDefaultLayer()
        } else if ("action.new_messages" == action) {
            val messages = intent.getParcelableArrayListExtra<ListChatEntity>("messages")
            notifyNewMessages(messages)
        }
    }

    /**
     * Returns at once for a null or empty list. The event is posted for any non-empty list, but
     * popups appear only while the application reports a current activity.
     */
    private fun notifyNewMessages(messages: List<ListChatEntity>?) {
        if (messages == null || messages.isEmpty()) {
            return
        }
        EventBus.getDefault().post(NewMessageEvent())
        val app = MyApplication.getInstance()
        val activity = app.currentActivity
        if (activity != null) {
            ChatPopupManager.showChatPopups(activity, messages)
        }
    }

    fun register(context: Context) {
        val filter = IntentFilter("level_up")
        filter.addAction("lolly_num_50")
        filter.addAction("action.new_messages")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(this, filter)
        }
    }

    fun unregister(context: Context) {
        context.unregisterReceiver(this)
    }
}
