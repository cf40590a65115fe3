/*
 * Turns vote outcomes into toasts and TipsDialog pop-ups: success and unlisted status codes show a
 * toast, while 100057 and 100058 open dialogs tied to the plan's trainId.
 */
package com.zaltatro.moe.plan.logic

import android.content.Context
import com.zaltatro.framework.component.utils.ToastUtils
import com.zaltatro.moe.plan.dialog.TipsDialog
import com.zaltatro.moe.plan.entity.PlanEntity

/**
 * 投票结果统一处理
 */
open class VoteResultHandler(private val context: Context) : PlanVoteContract.VoteView {

    private var dialogShowing = false

    override fun onVoteSuccess(plan: PlanEntity, index: Int) {
        ToastUtils.show(context, "投票成功")
    }

    override fun onVoteError(plan: PlanEntity, statusCode: Int, message: String?) {
        when (statusCode) {
            100057 -> {
                // dialogShowing allows one such dialog at a time and is reset only by its dismiss
                // listener.
                if (dialogShowing) return
                dialogShowing = true
                TipsDialog(context, 2).apply {
                    setTaskId(plan.trainId)
                    setOnDismissListener { dialogShowing = false }
                    show()
                }
            }
            100058 -> {
                // Each such error opens a dialog, with the message, when present, passed to
                // setRewardNum.
                TipsDialog(context, 1).apply {
                    setTaskId(plan.trainId)
                    message?.let { setRewardNum(it) }
                    show()
                }
            }
            else -> ToastUtils.show(context, message)
        }
    }
}
