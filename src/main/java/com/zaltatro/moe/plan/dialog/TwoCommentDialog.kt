/*
 * A bottom-anchored, full-screen dialog fragment for writing a reply to a community comment, or to
 * a reply under it, with an emoji panel and a send button. newInstance stores the listener,
 * endpoint flag, current user and target holder on the instance before it is shown. onViewCreated
 * then binds the views, the length and empty-text watchers, and the reply hint. Sending trims the
 * text, posts a request under callback code 1002, and builds a local pendingComment.
 * onLogicCallback completes that comment with the server id, hands it to the ReplyListener and
 * closes. Both the back key and the close button go through handleBackPressed, which asks for
 * confirmation when text would be lost.
 */
package com.zaltatro.moe.plan.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v7.app.AppCompatDialogFragment
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.SparseArray
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jalratia.wsing.api.SecureTokenUtil
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.framework.component.utils.ToastUtils
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.base.utils.SharedPrefsUtil
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.api.CommentApi
import com.zaltatro.moe.common.kotlin.bindOwnerCallback
import com.zaltatro.moe.common.kotlin.dpToPxInt
import com.zaltatro.moe.common.kotlin.filterCode
import com.zaltatro.moe.common.kotlin.offsetBy200
import com.zaltatro.moe.common.kotlin.setGone
import com.zaltatro.moe.common.kotlin.setKeyboardListenerSimple
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.community.LengthLimitWatcher
import com.zaltatro.moe.community.entity.CmyCommentEntity
import com.zaltatro.moe.community.entity.CmyReplyEntity
import com.zaltatro.moe.community.event.ReplyCommentHolder
import com.zaltatro.moe.me.util.UserLevelChecker
import com.zaltatro.moe.plan.util.EmojiPanelHelper
import com.zaltatro.moe.user.MoeUserEntity
import com.zaltatro.moe.widget.dialog.ConfirmDialog
import com.zaltatro.moe.widget.dialog.LoadingDialog2
import com.zaltatro.moe.widget.richmodule.view.RichEdittext
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

class TwoCommentDialog : AppCompatDialogFragment(), View.OnClickListener, BaseLogic.LogicCallback {

    companion object {
        @JvmStatic
        fun newInstance(
            entity: MoeUserEntity?,
            listener: ReplyListener?,
            holder: ReplyCommentHolder?,
            newComment: Boolean = true
        ): TwoCommentDialog {
            // Values are assigned straight to fields rather than put in an arguments bundle.
            // setCommentData has to run here, before the dialog is shown, because onViewCreated
            // reads replyEntity to build the hint.
            val dialog = TwoCommentDialog()
            dialog.apply {
                callback = listener
                isNewComment = newComment
                currentUser = entity
                setCommentData(holder)
            }
            return dialog
        }
    }

    /**
     * Created on the first send only. Every send runs through the main-looper handler, so the
     * unsynchronized lazy mode is not shared across threads.
     */
    val commApi by lazy(LazyThreadSafetyMode.NONE) { RetrofitApiClient.getInstance().createService(CommentApi::class.java) }

    private var rootView: View? = null
    private var handler: Handler? = null

    private var replyEntity: CmyReplyEntity? = null
    private var commentEntity: CmyCommentEntity? = null
    private var commentLayout: View? = null
    private var contentEditText: RichEdittext? = null
    private var sendButton: TextView? = null
    private var emojiButton: ImageView? = null
    private var emojiContainer: FrameLayout? = null
    private var emojiTipsStub: ViewStub? = null
    private var emojiTipsView: View? = null
    private var inputMethodManager: InputMethodManager? = null

    var pendingComment: CmyCommentEntity? = null
    var isNewComment: Boolean = true
    var currentUser: MoeUserEntity? = null

    private var commentData: ReplyCommentHolder? = null

    private var loadingDialog: LoadingDialog2? = null
    /**
     * Starts at 250dp converted to pixels. It is replaced by the measured keyboard height once the
     * keyboard listener fires, and is passed to the emoji panel so the panel can match that
     * height.
     */
    private var keyboardHeight = dpToPxInt(250)
    var callback: ReplyListener? = null
    private var viewCache: SparseArray<View>? = null

    /**
     * A null holder clears both entities, and sendComment then sends "0" for both ids.
     */
    fun setCommentData(holder: ReplyCommentHolder?) {
        commentData = holder
        replyEntity = holder?.reply
        commentEntity = holder?.comment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initServices()
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppCompat_Dialog_FullScreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated root is kept across view recreation and detached from any previous parent,
        // since a View can only have one parent at a time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_cmy_two_comment_to_dialog, container, false)
        }
        if (rootView?.parent is ViewGroup) {
            (rootView?.parent as ViewGroup).removeView(rootView)
        }
        return rootView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            val params = attributes.apply { gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL }
            attributes = params
            setSoftInputMode(20)
        }
        dialog.setCanceledOnTouchOutside(true)
        // Shared between the DOWN and UP events of one back press, so the decision made on DOWN is
        // the one reported on UP.
        var backHandled = true
        dialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // ACTION_UP repeats the result of the preceding ACTION_DOWN
                if (event.action == KeyEvent.ACTION_DOWN) {
                    backHandled = handleBackPressed()
                }
                // For example, pressing back with text typed makes DOWN show the discard prompt
                // and return true, so UP also returns true and the dialog is not cancelled. If the
                // comment layout were not visible, both events would return false and default back
                // handling would dismiss the dialog.
                backHandled
            } else {
                false
            }
        }
        return dialog
    }

    private fun initServices() {
        // Runs in onCreate, before any view exists. The handler is bound to the main looper, so
        // posted sends run on the UI thread.
        inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        handler = Handler(Looper.getMainLooper())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        initTipsAndKeyboard()
        // A hint naming the target user is set only when the holder carried a reply; for a plain
        // comment the layout's own hint stays.
        replyEntity?.let { setReplyHint(it.user.nickname) }
    }

    private fun bindViews(view: View) {
        commentLayout = view.findViewById(R.id.cmy_two_comment_layout)
        contentEditText = view.findViewById(R.id.cmy_two_comment_content_et)
        sendButton = view.findViewById(R.id.cmy_two_comment_send_btn)
        emojiButton = view.findViewById(R.id.cmy_release_emoji2)
        emojiContainer = view.findViewById(R.id.emoji_content_layout2)
        emojiTipsStub = view.findViewById(R.id.two_comment_emoji_tips_vs)

        contentEditText?.setOnClickListener(this)
        (view.findViewById<View>(R.id.iv_cmy_two_comment_dialog_close))?.setOnClickListener(this)
        emojiButton?.setOnClickListener(this)
        (commentLayout)?.setVisible()
        sendButton?.setOnClickListener { sendComment() }

        contentEditText?.let {
            // The limit of 800 is used both in the warning text and in the watcher, so changing
            // one needs the other.
            val warning = String.format("客官，人家只能容纳%s个字呢", 800)
            it.addTextChangedListener(LengthLimitWatcher(it, 800, warning))
        }

        contentEditText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // This watcher checks the raw text, so whitespace-only input enables the button,
                // while sendComment rejects it after trimming.
                if (s.toString().isNotEmpty()) enableSend(sendButton) else disableSend(sendButton)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    private fun sendComment() {
        val content = contentEditText?.text.toString().trim()
        // An empty trimmed text shows a toast and returns before the keyboard or loading state
        // change.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(context, "请输入评论内容")
            return
        }
        hideKeyboard()
        showLoading()
        // Missing ids fall back to "0". LinkedHashMap keeps the key order fixed for the token
        // call.
        val hashMap = LinkedHashMap<String, String>().apply {
            put("comment_id", commentEntity?.comment_id?.toString() ?: "0")
            put("reply_id", replyEntity?.reply_id?.toString() ?: "0")
            put("content", content)
        }
        // The timestamp is in seconds. pendingComment is filled from the current user and waits
        // for the server id delivered in onLogicCallback.
        handler?.post {
            pendingComment = CmyCommentEntity().apply {
                this.content = content
                timestamp = System.currentTimeMillis() / 1000
                currentUser?.let {
                    from_user_id = it.userId_int
                    from_nickname = it.nickname ?: ""
                    from_avatar = it.avatar ?: ""
                    identity = it.identity
                    usedPendant = it.usedPendant
                    level = it.level
                }
            }
            // isNewComment picks the endpoint. Both calls report under the same code, 1002, so the
            // result handling is shared.
            if (isNewComment) commApi.sendComment(SecureTokenUtil.token(hashMap)).bindOwnerCallback(this, this, 1002)
            else commApi.sendCircleComment(SecureTokenUtil.token(hashMap)).bindOwnerCallback(this, this, 1002)
        }
    }

    private fun setReplyHint(nickname: String) { contentEditText!!.hint = "回复 @$nickname:" }

    private fun dismissLoading() {
        // The reference is cleared only when the dialog was showing. The dismiss listener set in
        // showLoading also clears it.
        loadingDialog?.takeIf { it.isShowing }?.apply { cancel(); loadingDialog = null }
    }

    private fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog2(context)
            loadingDialog?.setOnDismissListener { loadingDialog = null }
        }
        // An existing dialog is reused and only shown if not already visible, so repeated sends do
        // not stack loaders.
        loadingDialog?.takeIf { !it.isShowing }?.show()
    }

    private fun enableSend(view: TextView?) { view?.alpha = 1.0f; view?.isEnabled = true }
    private fun disableSend(view: TextView?) { view?.alpha = 0.4f; view?.isEnabled = false }

    /**
     * Removing queued callbacks means a send posted but not yet run is dropped once the fragment
     * is destroyed.
     */
    override fun onDestroy() { super.onDestroy(); handler?.removeCallbacksAndMessages(null); handler = null; EmojiPanelHelper.clearEmojiFragment() }

    fun handleBackPressed(): Boolean {
        // bindViews always makes this layout visible, so in practice the method returns true. With
        // text present, only the confirm action closes the dialog; with empty text it closes at
        // once.
        if (commentLayout!!.visibility == View.VISIBLE) {
            if (!TextUtils.isEmpty(contentEditText!!.text.toString())) {
                confirmDiscard(object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() { dismissDialog(); hideKeyboard() }
                })
            } else { dismissDialog(); hideKeyboard() }
            return true
        }
        return false
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // handleBackPressed returns true whenever the layout is visible, so dismiss here runs
            // only if the layout was hidden.
            R.id.iv_cmy_two_comment_dialog_close -> if (!handleBackPressed()) dismiss()
            // Tapping the text field hides the emoji panel so it does not overlap the keyboard.
            R.id.cmy_two_comment_content_et -> EmojiPanelHelper.resetIconAndHide(emojiContainer, emojiButton, dialog)
            R.id.cmy_release_emoji2 -> showEmojiPanel()
        }
    }

    private fun showEmojiPanel() {
        // The first tap while the tip is shown stores false, so initTipsAndKeyboard no longer
        // inflates the tip in later dialogs.
        emojiTipsView?.let {
            if (it.visibility == View.VISIBLE) {
                SharedPrefsUtil.putSharedBoolean(context, "KEY_EMOJI_TWO_TIPS", false)
                emojiTipsView?.setGone()
            }
        }
        // The level check runs after the tip is dismissed, so a user who fails it still loses the
        // tip.
        if (!UserLevelChecker.checkLevelOne(context)) return
        EmojiPanelHelper.toggleEmojiPanel(contentEditText, keyboardHeight, emojiContainer, dialog, emojiButton, inputMethodManager, childFragmentManager)
    }

    private fun initTipsAndKeyboard() {
        if (SharedPrefsUtil.getSharedBoolean(context, "KEY_EMOJI_TWO_TIPS", true)) {
            // The stub is inflated only while the preference is still true; otherwise
            // emojiTipsView stays null and showEmojiPanel skips it.
            emojiTipsView = emojiTipsStub?.inflate()
            EmojiPanelHelper.showHintAnimation(emojiTipsView, "KEY_EMOJI_TWO_TIPS")
        }
        // Each keyboard change records its height both in the field and in shared preferences
        // under "KEY_BOARD_HEIGHT", and passes the shown flag back unchanged.
        commentLayout?.setKeyboardListenerSimple { shown, height ->
            keyboardHeight = height
            SharedPrefsUtil.putSharedInt(MyApplication.getContext(), "KEY_BOARD_HEIGHT", height)
            shown
        }
    }

    override fun onLogicCallback(geter: UIGeter?, callbackCode: Int) {
        when {
            callbackCode == 1002.offsetBy200() -> {
                // The returned object carries the server comment_id, which is copied onto the
                // locally built pendingComment.
                val entity = geter?.returnObject as CmyCommentEntity
                pendingComment?.let {
                    it.comment_id = entity.comment_id
                    // The parent comment's author becomes the recipient, and the reply id is 0
                    // when the target was a plain comment.
                    commentEntity?.let { parent -> it.to_nickname = parent.from_nickname; it.to_user_id = parent.from_user_id }
                    callback?.onCommentSuccess(replyEntity?.reply_id ?: 0, it)
                }
                showToast(geter.message)
                dismissLoading()
                dismissDialog()
            }
            // On this failure path the dialog stays open with its text, so the user can retry
            // after the loader closes.
            callbackCode == filterCode(1002, callbackCode) -> {
                showToast(geter?.message ?: "发送失败")
                dismissLoading()
            }
            // Handled like the failure path: a toast with the server message or a default text,
            // and the loader closed.
            callbackCode == 1537 -> {
                showToast(geter?.message ?: "发送失败")
                dismissLoading()
            }
        }
    }

    private fun showToast(msg: String) { ToastUtils.show(activity, msg) }
    private fun dismissDialog() { dismiss() }

    private fun hideKeyboard() { inputMethodManager?.hideSoftInputFromWindow(contentEditText?.windowToken, 0) }

    private fun confirmDiscard(listener: ConfirmDialog.ConfirmListener) {
        hideKeyboard()
        val dialog = ConfirmDialog(context)
        dialog.setMessage("要放弃正在编辑的回复吗？")
        dialog.setCancelText("取消")
        dialog.setConfirmText("确定")
        dialog.setConfirmListener(listener)
        dialog.show()
    }

    override fun onDestroyView() { super.onDestroyView(); clearViewCache() }

    /**
     * viewCache is never assigned in the code shown, so this call leaves nothing to clear while it
     * stays null.
     */
    fun clearViewCache() { viewCache?.clear() }
}
