/*
 * Shows a non-cancelable invite-reward dialog filled from an InviteInfoEntity, with a button that
 * opens the entity's invite web page and a close button. Once created, it listens on the default
 * EventBus for ActionEvent, and an event with action 4 marks the invite as done elsewhere and
 * closes the dialog. Each dismissal, whether by either button or by the event, runs one internal
 * handler. That handler forwards to the caller's listener, stores a shown flag in shared
 * preferences and unregisters from the bus.
 */
package com.zaltatro.moe.me.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.MiscTracker
import com.zaltatro.moe.base.utils.SharedPrefsUtil
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.h5.H5Activity
import com.zaltatro.moe.me.entity.InviteInfoEntity
import com.zaltatro.moe.me.event.ActionEvent
import com.zaltatro.moe.widget.BoldTextView
import de.greenrobot.event.EventBus

/**
 * 任务系统 邀请任务成功弹层
 */
class InviteDialog(context: Context, private val mInviteInfoEntity: InviteInfoEntity) : Dialog(context, R.style.dialogStyle2) {

    /**
     * Set by the bus event, this suppresses the reminder toast when the close button is pressed.
     */
    private var invitedElsewhere = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        setContentView(R.layout.dialog_invite_task)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<BoldTextView>(R.id.num_coupon_one_tv).text = mInviteInfoEntity.taobao_val.toString()
        findViewById<BoldTextView>(R.id.num_coupon_two_tv).text = mInviteInfoEntity.lolly_val.toString()
        findViewById<TextView>(R.id.two_txt_tv).text = mInviteInfoEntity.text_info
        findViewById<BoldTextView>(R.id.submit_btn).setOnClickListener {
            //点击邀请好友跳转到邀请画面H5
            MiscTracker.trackClick20082()
            H5Activity.startActivity(it.context, mInviteInfoEntity.invited_web_url, "", false)
            dismiss()
        }
        findViewById<ImageView>(R.id.close_btn).setOnClickListener {
            if (!invitedElsewhere) {
                //增加toast文案提示"可在“我的”页面，继续填写邀请码"
                "可在\"我的\"页面，继续填写邀请码".showToast()
            }
            dismiss()
        }
        // This is installed through super because the class overrides setOnDismissListener. A
        // caller's listener is kept in userDismissListener instead of replacing this handler, so
        // the unregister below still runs.
        super.setOnDismissListener {
            userDismissListener?.onDismiss(it)
            //记录邀请弹窗已展示
            SharedPrefsUtil.putSharedBoolean(context, "KEY_INVITE_DIALOG_SHOW", true)
            EventBus.getDefault().unregister(this)
        }

    }

    fun onEventMainThread(event: ActionEvent) {
        // 4: 已在别处完成邀请
        if (event.action == 4) {
            invitedElsewhere = true
            if (isShowing) {
                dismiss()
            }
        }
    }

    private var userDismissListener: DialogInterface.OnDismissListener? = null
    override fun setOnDismissListener(listener: DialogInterface.OnDismissListener?) {
        userDismissListener = listener
    }


}
