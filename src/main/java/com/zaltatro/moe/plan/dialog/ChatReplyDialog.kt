/*
 * A dialog fragment with full-screen style, anchored to the bottom of the window, for typing one
 * text reply, with an emoji panel toggled through EmojiPanelHelper. onCreate fetches the input
 * method manager, onCreateView inflates the cached root view or reuses it, and onViewCreated binds
 * the widgets, then sets up the emoji tip and the keyboard-height listener. Sending trims the
 * text, passes it to the ReplyListener given through setReplyListener, hides the keyboard and
 * dismisses. Taps on the outside overlay go through handleBackPressed, which asks before
 * discarding typed text.
 */
package com.zaltatro.moe.plan.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatDialogFragment
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.framework.component.utils.ToastUtils
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.base.utils.SharedPrefsUtil
import com.zaltatro.moe.common.kotlin.*
import com.zaltatro.moe.community.LengthLimitWatcher
import com.zaltatro.moe.plan.util.EmojiPanelHelper
import com.zaltatro.moe.widget.dialog.ConfirmDialog
import com.zaltatro.moe.widget.richmodule.view.RichEdittext

class ChatReplyDialog : AppCompatDialogFragment(), View.OnClickListener, BaseLogic.LogicCallback {
    private var rootView: View? = null
    private var commentLayout: View? = null
    private var contentEdit: RichEdittext? = null
    private var sendButton: TextView? = null
    private var emojiButton: ImageView? = null
    private var emojiContainer: FrameLayout? = null
    private var overlayView: View? = null
    private var emojiTipsStub: ViewStub? = null
    private var emojiTipsView: View? = null
    private var inputMethodManager: InputMethodManager? = null
    /**
     * Height in pixels handed to EmojiPanelHelper.toggleEmojiPanel. It starts at 250 dp and is
     * replaced by every height the keyboard listener reports.
     */
    private var keyboardHeight = dpToPxInt(250)
    private var replyListener: ReplyListener? = null
    private var viewCache: SparseArray<Any>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs in onCreate, before any view exists, so the manager is already set when
        // hideKeyboard or the emoji toggle first run.
        this.initInputMethod()
        this.setStyle(1, R.style.AppCompat_Dialog_FullScreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root view is inflated once and kept across view recreation. Before it is returned it
        // is detached from any old parent, because Android will not add a view that already has a
        // parent.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.dialog_cmy_two_comment_to_dialog, container, false)
        }
        val parent = this.rootView?.parent
        if (parent is ViewGroup) {
            parent.removeView(this.rootView)
        }
        return this.rootView
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.apply {
            val attrs = this.attributes
            // The window sits at the bottom centre. ADJUST_RESIZE shrinks the window above the
            // soft keyboard, and STATE_VISIBLE asks for the keyboard when the dialog opens.
            attrs.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            this.attributes = attrs
            this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }
        dialog.setCanceledOnTouchOutside(true)
        return dialog
    }

    private fun initInputMethod() {
        inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.bindViews(view)
        this.setupEmojiTips()
    }

    private fun bindViews(view: View) {
        this.commentLayout = view.findViewById(R.id.cmy_two_comment_layout)
        this.contentEdit = view.findViewById(R.id.cmy_two_comment_content_et)
        this.sendButton = view.findViewById(R.id.cmy_two_comment_send_btn)
        this.emojiButton = view.findViewById(R.id.cmy_release_emoji2)
        this.emojiContainer = view.findViewById(R.id.emoji_content_layout2)
        this.overlayView = view.findViewById(R.id.v_outside2)
        this.emojiTipsStub = view.findViewById(R.id.two_comment_emoji_tips_vs)
        // Clicks on contentEdit, the overlay and the emoji button are all routed through onClick
        // by view id. The send button has its own lambda.
        this.contentEdit?.setOnClickListener(this)
        this.overlayView?.setOnClickListener(this)
        this.emojiButton?.setOnClickListener(this)
        this.commentLayout?.setVisible()
        this.sendButton?.setOnClickListener { this.submitReply() }
        this.contentEdit?.apply {
            // Attaches a LengthLimitWatcher with limit 800 and a message that carries the same
            // number.
            this.addTextChangedListener(LengthLimitWatcher(this, 800, String.format("客官，人家只能容纳%s个字呢", *arrayOf<Any>(800))))
        }
        this.contentEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {}

            // Checks the untrimmed text, so whitespace alone enables the send button. For example,
            // three spaces enable it, but submitReply trims them away and only shows the
            // empty-content toast.
            override fun afterTextChanged(editable: Editable) {
                if (editable.toString().isEmpty()) {
                    disableButton(sendButton)
                } else {
                    enableButton(sendButton)
                }
            }
        })
    }

    /**
     * The text is trimmed before the check. On empty input the dialog stays open. Otherwise the
     * listener receives the trimmed text first, then the keyboard is hidden and the dialog closed.
     */
    private fun submitReply() {
        val content = this.contentEdit?.text.toString().trim()
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(this.context, "请输入内容")
            return
        } else {
            this.replyListener?.onSend(content)
            this.hideKeyboard()
            this.dismiss()
        }
    }

    private fun enableButton(button: TextView?) {
        button?.alpha = 1.0f
        button?.isEnabled = true
    }

    private fun disableButton(button: TextView?) {
        button?.alpha = 0.4f
        button?.isEnabled = false
    }

    override fun onDestroy() {
        super.onDestroy()
        EmojiPanelHelper.clearEmojiFragment()
    }

    /**
     * Returns true when the comment layout is visible and the event is
     * consumed. Untrimmed text counts as content, so whitespace alone asks for confirmation. The
     * dialog then stays open until the user confirms. commentLayout and contentEdit must already
     * be bound.
     */
    fun handleBackPressed(): Boolean {
        return if (this.commentLayout!!.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(this.contentEdit!!.text.toString())) {
                this.confirmDiscard(object : ConfirmDialog.ConfirmListener {
                    override fun onConfirm() {
                        this@ChatReplyDialog.dismissSelf()
                        this@ChatReplyDialog.hideKeyboard()
                    }
                })
            } else {
                this.dismissSelf()
                this.hideKeyboard()
            }
            true
        } else {
            false
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // handleBackPressed returns false only while the comment layout is not visible; in
            // that case the overlay tap dismisses directly.
            R.id.v_outside2 -> {
                if (this.handleBackPressed()) {
                    return
                }
                this.dismiss()
            }

            // A tap into the text field closes the emoji panel through EmojiPanelHelper.
            R.id.cmy_two_comment_content_et -> EmojiPanelHelper.resetIconAndHide(this.emojiContainer, this.emojiButton, this.dialog)
            R.id.cmy_release_emoji2 -> {
                // If the tip is showing, this tap stores false under KEY_EMOJI_TWO_TIPS, so
                // setupEmojiTips will not inflate the tip again in later dialogs.
                if (this.emojiTipsView?.getVisibility() == View.VISIBLE) {
                    SharedPrefsUtil.putSharedBoolean(this.context, "KEY_EMOJI_TWO_TIPS", false)
                    emojiTipsView?.setGone()
                }
                EmojiPanelHelper.toggleEmojiPanel(this.contentEdit, this.keyboardHeight, this.emojiContainer, this.dialog, this.emojiButton, this.inputMethodManager, this.childFragmentManager)
            }
        }
    }

    private fun setupEmojiTips() {
        // The preference defaults to true, so the tip stub is inflated until the emoji button has
        // been tapped once with the tip visible.
        if (SharedPrefsUtil.getSharedBoolean(this.context, "KEY_EMOJI_TWO_TIPS", true)) {
            this.emojiTipsView = this.emojiTipsStub?.inflate()
            EmojiPanelHelper.showHintAnimation(this.emojiTipsView, "KEY_EMOJI_TWO_TIPS")
        }
        // Each keyboard report updates keyboardHeight and saves it under KEY_BOARD_HEIGHT through
        // the application context. The lambda hands isOpen back unchanged.
        this.commentLayout?.setKeyboardListenerSimple { isOpen, keyboardHeight ->
            this.keyboardHeight = keyboardHeight
            SharedPrefsUtil.putSharedInt(MyApplication.getContext(), "KEY_BOARD_HEIGHT", keyboardHeight)
            isOpen
        }
    }

    private fun dismissSelf() {
        this.dismiss()
    }

    private fun hideKeyboard() {
        this.inputMethodManager?.hideSoftInputFromWindow(this.contentEdit?.getWindowToken(), 0)
    }

    /**
     * Hides the keyboard first. Nothing is discarded unless the user confirms, which runs the
     * listener's onConfirm.
     */
    private fun confirmDiscard(listener: ConfirmDialog.ConfirmListener) {
        this.hideKeyboard()
        ConfirmDialog(this.context).apply {
            setMessage("要放弃正在编辑的回复吗？")
            setCancelText("取消")
            setConfirmText("确定")
            setConfirmListener(listener)
            show()
        }
    }

    fun setReplyListener(listener: ReplyListener?) {
        this.replyListener = listener
    }

    /**
     * viewCache is never assigned in this class, so the safe call leaves this as a no-op.
     * onDestroyView calls it each time the view is torn down.
     */
    fun clearViewCache() {
        this.viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        this.clearViewCache()
    }

    override fun onLogicCallback(logicGeter: UIGeter?, msg: Int) {
    }

    /**
     * Receives the trimmed, non-empty reply text from submitReply, just before the dialog closes.
     */
    interface ReplyListener {
        fun onSend(replyContent: String)
    }
}
