/*
 * Collects a free-text appeal reason and sends it, with a type set by the caller, through a
 * report-post use case built on the community API. Submit trims the input and rejects empty text
 * with a toast. Otherwise it runs the request behind a loading dialog. On success the dialog
 * dismisses itself and raises a flag that the caller reads through isSubmitted. onStop cancels any
 * pending request and releases the loading dialog.
 */
package com.zaltatro.moe.community.dialog

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import android.text.InputFilter
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.zaltatro.framework.component.utils.ToastUtils
import com.zaltatro.moe.R
import com.zaltatro.moe.base.TitleCallback
import com.zaltatro.moe.base.ToastPresenter
import com.zaltatro.moe.base.usecase.ObserverHelper
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.EmojiInputFilter
import com.zaltatro.moe.common.LengthLimitFilter
import com.zaltatro.moe.common.LoadingDialogController
import com.zaltatro.moe.community.api.CommunityApi
import com.zaltatro.moe.community.logic.ReportPostUseCase
import kotlin.LazyThreadSafetyMode

class PostAppealDialog(context: Context) : AppCompatDialog(context, R.style.MoeAlertDialog) {
    /**
     * This is built on first use. NONE skips locking, so it should only be touched from the UI
     * thread.
     */
    private val toaster: TitleCallback by lazy(LazyThreadSafetyMode.NONE) { ToastPresenter(context) }
    private var appealLogic: ReportPostUseCase? = null
    private var loadingDialog: LoadingDialogController? = null
    /**
     * Sent as the type in every request. It stays 0 unless setAppealType is called before
     * submitting.
     */
    private var appealType = 0
    /**
     * Set only inside the success callback, so it stays false when the dialog is cancelled or the
     * request fails.
     */
    private var submitted = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resizes the window to make room for the keyboard, and asks for the keyboard to show when
        // the dialog gets focus.
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        setContentView(R.layout.dialog_post_appeal)
        val onclick = View.OnClickListener {
            when (it.id) {
                R.id.btn_submit -> {
                    val et = findViewById<EditText>(R.id.et_post_appeal)!!
                    // Trimming means input made only of spaces counts as empty in submitAppeal.
                    val content = et.text.trim().toString()
                    submitAppeal(content)
                }
                R.id.iv_close -> {
                    cancel()
                }
            }
        }
        findViewById<ImageView?>(R.id.iv_close)!!.setOnClickListener(onclick)
        findViewById<Button?>(R.id.btn_submit)!!.setOnClickListener(onclick)

        // filter
        findViewById<EditText?>(R.id.et_post_appeal)!!
                .filters = arrayOf<InputFilter>(LengthLimitFilter(200), EmojiInputFilter())
    }

    private fun submitAppeal(content: String) {
        if (content.isEmpty()) {
            ToastUtils.show(context, R.string.error_appeal_reason_empty)
            return
        }
        // The use case and the loading dialog are each built once, then reused if the user submits
        // again after a failure.
        if (appealLogic == null) {
            val communityApi = RetrofitApiClient.getInstance().createService(CommunityApi::class.java)
            appealLogic = ReportPostUseCase(communityApi)
        }
        if (loadingDialog == null) {
            loadingDialog = LoadingDialogController(context)
        }
        appealLogic?.execute(ObserverHelper
                .observeResult(loadingDialog!!, toaster) {
                    toaster.setTitleText("申诉成功")
                    dismiss()
                    submitted = true
                }, ReportPostUseCase.ReportPostParams(appealType, content))
    }

    fun isSubmitted(): Boolean {
        return submitted
    }


    fun setAppealType(appealType: Int) {
        this.appealType = appealType
    }

    /**
     * This runs on every stop, not only on dismissal. Any request still running is cancelled
     * before the loading dialog is hidden and released.
     */
    override fun onStop() {
        super.onStop()
        appealLogic?.cancel()
        loadingDialog?.hide()
        loadingDialog?.release()
    }
}
