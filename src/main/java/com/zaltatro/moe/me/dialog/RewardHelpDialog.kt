/*
 * Shows a static reward-setting help layout whose close view cancels the dialog, so a caller's
 * cancel listener runs before the dismissal.
 */
package com.zaltatro.moe.me.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.zaltatro.moe.R

/**
 * 社区副本积分奖励设置页帮助弹窗
 */
class RewardHelpDialog(context: Context) : Dialog(context, R.style.dialogStyle) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_reward_setting_help)
        findViewById<View>(R.id.v_reward_setting_close).setOnClickListener { cancel() }
    }

}
