/*
 * Decides where the weibo-move entry leads, based on a status int kept in shared preferences under
 * KEY_MOVE_STATUS, and lets callers overwrite that status. launchMoveEntry reads the status and
 * branches on it, falling back to STATUS_UNSYNC when nothing is stored. dismissMoveTip and
 * resetMoveStatus write the status through the application context, so they need no Context from
 * the caller.
 */
package com.zaltatro.moe.utils.sina_move

import android.content.Context
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.base.utils.SharedPrefsUtil
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.h5.H5Activity
import com.zaltatro.moe.me.ui.WeiboSyncActivity
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.utils.AppConstants

/**
 * 微博搬家入口及状态
 */
object SinaMoveManager {

    private const val KEY_MOVE_STATUS = "KEY_MOVE_STATUS"
    private const val STATUS_SYNCED = 100000
    private const val STATUS_CLOSED = 100047
    private const val STATUS_UNSYNC = 100048
    private const val STATUS_CANT_SYNC = 100049

    fun launchMoveEntry(context: Context) {
        var status = SharedPrefsUtil.getSharedInt(context, KEY_MOVE_STATUS, STATUS_UNSYNC)
        // A stored STATUS_CANT_SYNC is overridden for a coser user, who then takes the
        // STATUS_UNSYNC path to the web page instead of the toast.
        if (status == STATUS_CANT_SYNC && MoeUserDao.isCoser()) {
            status = STATUS_UNSYNC
        }
        when (status) {
            STATUS_UNSYNC -> H5Activity.startActivity(context, AppConstants.WEIBO_URL, "", false)
            STATUS_SYNCED, STATUS_CLOSED -> WeiboSyncActivity.start(context)
            STATUS_CANT_SYNC -> "非coser认证用户，此功能暂不开放~".showToast()
        }

    }

    fun dismissMoveTip(){
        SharedPrefsUtil.putSharedInt(MyApplication.getContext(),KEY_MOVE_STATUS, STATUS_CLOSED)
    }

    fun resetMoveStatus(){
        SharedPrefsUtil.putSharedInt(MyApplication.getContext(),KEY_MOVE_STATUS, STATUS_UNSYNC)
    }

}
