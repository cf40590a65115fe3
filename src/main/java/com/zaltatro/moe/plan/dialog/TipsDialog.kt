/*
 * Tip dialog with two layouts chosen by dialogType. Type 1 shows the pick tips with a "+" reward
 * count, and any other type shows the task tips, whose button opens an H5 page. Both OK buttons
 * report a click with taskId before dismissing. Each layout must provide ok_btn and close_btn.
 */
package com.zaltatro.moe.plan.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.AppNavigator

class TipsDialog(context: Context, private val dialogType: Int) : Dialog(context, R.style.dialogStyle) {
    private var taskId: String? = null
    /**
     * Read only in onCreate, so setRewardNum must be called before the dialog is first shown to
     * take effect.
     */
    private var rewardNum = "10"

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (dialogType == 1) {
            setContentView(R.layout.dialog_plan_pick_tips)
            findViewById<ImageView>(R.id.ok_btn).setOnClickListener {
                StatsReporter.trackXxidClick20028(taskId)
                dismiss()
            }
            val numView = findViewById<TextView>(R.id.num_tv)
            numView.text = "+" + rewardNum
        } else {
            setContentView(R.layout.dialog_plan_task_tips)
            findViewById<ImageView>(R.id.ok_btn).setOnClickListener {
                StatsReporter.trackXxidClick20029(taskId)
                AppNavigator.openH5PageWithDefaultFlag(it.context)
                dismiss()
            }
        }
        // Outside taps are ignored, so the buttons are the on-screen way to close it.
        setCanceledOnTouchOutside(false)
        findViewById<ImageView>(R.id.close_btn).setOnClickListener {
            dismiss()
        }
    }

    fun setRewardNum(num: String) {
        this.rewardNum = num
    }

    fun setTaskId(taskId: String?) {
        this.taskId = taskId
    }

}
