/*
 * Hosts WeiboSyncFragment in fl_container and adds an unbind action to the title bar's help
 * button. Tapping that button shows a confirmation dialog. Confirming lazily creates a
 * WeiboUnbindPresenter and asks it to unbind. When the presenter reports onUnbound,
 * SinaMoveManager's move status is reset and the screen finishes. onDestroy dismisses the dialog
 * and cancels the presenter.
 */
package com.zaltatro.moe.me.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.jalratia.wsing.base.SingBaseCompatActivity
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.UserTracker
import com.zaltatro.moe.base.ToastPresenter
import com.zaltatro.moe.me.logic.WeiboUnbindPresenter
import com.zaltatro.moe.utils.sina_move.SinaMoveManager
import com.zaltatro.moe.widget.BoldTextView
import com.zaltatro.moe.widget.dialog.ConfirmDialog

class WeiboSyncActivity : SingBaseCompatActivity() {

    override fun creatLogic() = createNoLogic()

    override fun findViews() {

    }

    override fun initViews() {
        findViewById<ImageView>(R.id.client_layer_back_button).setOnClickListener { onBackPressed() }
        findViewById<BoldTextView>(R.id.client_layer_title_text).setText(R.string.title_weibo_sync)
        findViewById<TextView>(R.id.client_layer_help_button).setText(R.string.action_unbind)

        findViewById<TextView>(R.id.client_layer_help_button).setOnClickListener {
            // The dialog is built only on the first tap and cached in unbindDialog, so later taps
            // show the same instance.
            if (unbindDialog == null) {
                val confirmDialog = ConfirmDialog(this)
                confirmDialog.setMessage("是否解绑该微博帐号？")
                        .setCancelText("取消")
                        .setConfirmText("确定")
                        .setConfirmListener(object : ConfirmDialog.ConfirmListener {
                            override fun onConfirm() {
                                unbindWeibo()
                            }
                        })
                unbindDialog = confirmDialog
            }
            unbindDialog?.show()
            // The help click is reported on every tap, whether or not the user goes on to confirm.
            UserTracker.reportUserHelpClick()
        }

        // replace swaps out whatever fragment is already in fl_container, so the container holds a
        // single WeiboSyncFragment.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fl_container, WeiboSyncFragment.newInstance())
                .commit()
    }

    override fun getCreateData(data: Intent?) {

    }

    override fun addListeners() {

    }

    override fun beginAction() {

    }

    override fun createContetntView(): Int {
        return R.layout.activity_weibo_sync
    }

    override fun onLogicCallback(geter: UIGeter?, callbackCode: Int) {

    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, WeiboSyncActivity::class.java))
        }
    }

    // This screen has no logic of its own; the fragment does the work.
    protected fun createNoLogic(): Nothing? {
        return null
    }

    private var unbindDialog: Dialog? = null
    private var syncLogic: WeiboUnbindPresenter? = null
    private fun unbindWeibo() {
        // The presenter is created on the first confirm and kept, so repeated confirms reuse one
        // instance.
        if (syncLogic == null) {
            syncLogic = WeiboUnbindPresenter(null, ToastPresenter(this), object : WeiboUnbindPresenter.UnbindListener {
                override fun onUnbound() {
                    // The move status is reset before finish() closes this screen.
                    SinaMoveManager.resetMoveStatus()
                    finish()
                }

            })
        }
        syncLogic?.unbindWeibo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Either field stays null if the user never tapped or confirmed, hence the ?. calls.
        unbindDialog?.dismiss()
        syncLogic?.cancel()
    }
}
