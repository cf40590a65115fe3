/*
 * Shows a notice for a finished first task in a dialog that cannot be cancelled, with its awardNum
 * as "+value" text. One button dismisses the dialog and opens an H5 page, and a close button only
 * dismisses it.
 */
package com.zaltatro.moe.me.dialog

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import android.widget.ImageView
import android.widget.TextView
import com.zaltatro.moe.R
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener
import com.zaltatro.moe.me.entity.FirstTaskInfoEntity
import com.zaltatro.moe.widget.BoldTextView

class TaskCompleteDialog(context: Context, private val taskInfo: FirstTaskInfoEntity?) :
        AppCompatDialog(context, R.style.dialogStyle2) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_task_complete)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        if (taskInfo != null) {
            // With a null taskInfo the score text keeps its layout value; an awardNum of 10 shows
            // as "+10".
            findViewById<BoldTextView>(R.id.score_num_tv)!!.text = "+%s".format(taskInfo.awardNum)
        }

        // Since back presses and outside touches are turned off, this button and the close button
        // are the only paths in the UI that close the dialog.
        findViewById<TextView>(R.id.more_tv)!!.setOnSingleClickListener {
            this.dismiss()
            AppNavigator.openH5PageWithDefaultFlag(it.context)
        }

        findViewById<ImageView>(R.id.close_iv)!!.setOnClickListener {
            this.dismiss()
        }
    }
}
