/*
 * Shows a prompt that cannot be cancelled. Each time it is created, it raises the
 * lollyNumBigThan50 count in FirstTaskGuideManager.localRecord. Either button saves that count and
 * closes the dialog, and the first button also opens the task game page.
 */
package com.zaltatro.moe.me.dialog

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import android.widget.ImageView
import android.widget.TextView
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.ListTracker
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener
import com.zaltatro.moe.me.util.FirstTaskGuideManager

class SpecialLotteryDialog(context: Context):AppCompatDialog(context,R.style.dialogStyle2){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ListTracker.trackExposure20191()
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.dialog_special_lottery)
        val localRecord= FirstTaskGuideManager.localRecord
        // Only the in-memory record changes here; for example, a count of 2 becomes 3 and is
        // written later by reportAndDismiss.
        localRecord.lollyNumBigThan50=localRecord.lollyNumBigThan50 + 1
        findViewById<TextView>(R.id.more_tv)!!.setOnSingleClickListener {
            ListTracker.trackClick20192()
            reportAndDismiss()
            AppNavigator.openTaskGamePage(it.context)
        }
        findViewById<ImageView>(R.id.close_iv)!!.setOnClickListener {
            ListTracker.trackClick20193()
            reportAndDismiss()
        }
    }

    /**
     * Saves before dismissing, so the raised count is stored on both button paths.
     */
    private fun reportAndDismiss(){
        FirstTaskGuideManager.saveLocalRecord()
        this.dismiss()
    }
}
