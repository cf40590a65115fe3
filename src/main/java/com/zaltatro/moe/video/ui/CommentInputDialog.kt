/*
 * Hosts a bottom-anchored comment input dialog built around a rich edit text, with a send button,
 * an @ button and an 800-character limit. The init block inflates the layout and looks up the
 * views. onCreate sizes the window and calls setupListeners. onStart and onStop register the
 * AtUserRule with the shared RichRuleManager only while the dialog is started. Callers supply
 * behaviour through setSendCallback and setAtClickListener, which are read at click time, so they
 * may be set before or after the dialog is shown. insertMentions adds users as rich items through
 * the same rule instance.
 */
package com.zaltatro.moe.video.ui

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import android.text.Editable
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.zaltatro.fanxing.core.common.utils.TextWatcherUtils
import com.zaltatro.framework.component.utils.ToastUtils
import com.zaltatro.moe.R
import com.zaltatro.moe.community.LengthLimitWatcher
import com.zaltatro.moe.user.MoeUserEntity
import com.zaltatro.moe.widget.richmodule.rule.AtUserRule
import com.zaltatro.moe.widget.richmodule.rule.RichRuleManager
import com.zaltatro.moe.widget.richmodule.view.RichEdittext

/**
 * 发视频评论时使用的对话框
 */
class CommentInputDialog(context: Context) : AppCompatDialog(context) {

    /**
     * Assigned in init from the inflated layout, so these views are ready before onCreate and
     * before any public setter is called.
     */
    private val editText: RichEdittext
    private val atButton: View
    private val sendButton: View

    private var atClickListener: View.OnClickListener? = null

    /**
     * Send callback; it receives the edit text itself so the caller can read and clear it, and
     * while it is null a send click does nothing.
     */
    private var sendButton2: ((TextView) -> Unit)? = null

    /**
     * 输入框RichRule规则
     */
    private val richListener = AtUserRule()

    init {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        val root = View.inflate(context, R.layout.dialog_comment_input, null)
        setContentView(root)

        editText = root.findViewById(R.id.et_post_comment)
        atButton = root.findViewById(R.id.iv_comment_at)
        sendButton = root.findViewById(R.id.tv_comment_send)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Sets full width, wrapped height, bottom gravity, a visible keyboard and resize on input;
        // the edited attributes are written back at the end so the window applies them.
        window?.also { window ->
            window.setBackgroundDrawableResource(android.R.color.transparent)
            val layoutParams = window.attributes

            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT

            layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL

            window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

            window.attributes = layoutParams
        }

        setupListeners()
    }

    private fun setupListeners() {
        val enableSend = { enable: Boolean ->
            sendButton.isEnabled = enable
            sendButton.alpha = if (enable) 1.0f else 0.4f
        }

        // Send starts disabled at 0.4 alpha because the field begins empty; the watcher added next
        // re-enables it once there is text.
        enableSend(false)

        editText.addTextChangedListener(CommentTextWatcher { enable -> enableSend(enable) })

        sendButton.setOnClickListener {
            sendButton2?.invoke(editText)
        }
        atButton.setOnClickListener { atClickListener?.onClick(it) }

        editText.setRawInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE)
        // The counter, the length watcher and insertMentions all use the same limit of 800.
        editText.bindCounter(null, 800)

        editText.addTextChangedListener(LengthLimitWatcher(editText, 800, String.format("客官，人家只能容纳%s个字呢", 800)))
    }

    override fun onStart() {
        super.onStart()
        // The shared singleton holds the rule only while the dialog is started; onStop removes the
        // same instance so the manager does not keep it after the dialog stops.
        RichRuleManager.getInstance().addRule(richListener)
    }

    override fun onStop() {
        super.onStop()
        RichRuleManager.getInstance().removeRule(richListener)
    }

    class CommentTextWatcher(val callback: (Boolean) -> Unit) : TextWatcherUtils.SimpleTextWatcher() {

        override fun afterTextChanged(editable: Editable) {
            // Whitespace-only input counts as empty, since text made only of spaces and newlines
            // trims to nothing and send stays disabled.
            val canSend = editable.trim().isNotEmpty()
            callback(canSend)
        }
    }


    fun setAtClickListener(listener: View.OnClickListener) {
        atClickListener = listener
    }

    fun setSendCallback(callback: ((TextView) -> Unit)?) {
        sendButton2 = callback
    }

    fun insertMentions(mentions: List<MoeUserEntity>?) {
        mentions ?: return
        for (item in mentions) {
            val mention = " @${item.nickname} "
            // Each padded mention is checked before it is inserted. A 3-character nickname gives a
            // mention 6 long, so with 795 characters already present, 801 > 800 shows the toast
            // and stops, while mentions earlier in the list stay inserted. A null list does
            // nothing.
            if (mention.length + editText.length() > 800) {
                ToastUtils.show(context, context.getString(R.string.txt_nums_out))
                return
            }

            editText.insertRichItem(item.nickname, richListener, false)
        }
    }

    fun setAtVisible(visible: Boolean) {
        atButton.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    fun resetHint() {
        editText.setHint(R.string.hint_comment_dialog)
    }

    fun setHint(s: CharSequence) {
        editText.hint = s
    }

    fun setText(s: CharSequence) {
        editText.setText(s)
    }

    fun getText(): Editable? = editText.text
}
