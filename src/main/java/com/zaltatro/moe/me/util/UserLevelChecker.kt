/*
 * Gates actions on the stored user's bigLevel. Each check returns whether the level is met. When
 * it is not met and a context is given, it shows a tips dialog whose confirm button opens the user
 * level page.
 */
package com.zaltatro.moe.me.util

import android.content.Context
import com.zaltatro.moe.R
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.common.kotlin.getStringRes
import com.zaltatro.moe.common.kotlin.showTipsDialog
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.widget.dialog.ConfirmDialog

object UserLevelChecker{

    fun checkLevelTwo(context: Context?): Boolean {
        return checkUserLevel(context, 2)
    }

    /**
     * A missing level entity counts as not enough. For example, bigLevel 3 passes checkLevelOne
     * and checkLevelTwo but fails checkLevelFour. A null context returns false without showing a
     * dialog.
     */
    private fun checkUserLevel(context: Context?, neededLevel: Int): Boolean {
        val enough = if (MoeUserDao.getUserLevelEntity() != null) {
            MoeUserDao.getMoeUserEntity().bigLevel >= neededLevel
        } else {
            false
        }
        if (!enough && context != null) {
            getStringRes(R.string.user_level_no_enough_tips).showTipsDialog(context, LevelNoEnoughDialogCallback(context), "去提升")
        }
        return enough
    }

    fun checkLevelOne(context: Context?): Boolean {
        return checkUserLevel(context, 1)
    }

    @JvmStatic
    fun checkLevelFour(context: Context?): Boolean {
        return checkUserLevel(context, 4)
    }

    @JvmStatic
    fun checkLevelFive(context: Context?): Boolean {
        return checkUserLevel(context, 5)
    }

    private class LevelNoEnoughDialogCallback(private val context: Context) :
        ConfirmDialog.ConfirmListener {

        override fun onConfirm() {
            AppNavigator.openUserLevelPage(context)
        }
    }
}
