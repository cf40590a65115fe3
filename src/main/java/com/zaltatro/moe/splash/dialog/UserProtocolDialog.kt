/*
 * Shows the consent dialog: a paragraph with three tappable, colored links to agreement documents,
 * plus agree and decline controls that report 1 or 0 through onClickList after dismissing. The
 * three ClickableSpan objects are created once, as fields. setupProtocolText attaches each one to
 * its bracketed title, joins seven text pieces, and turns on LinkMovementMethod so that taps reach
 * the spans. Each span's onClick opens its document through AppNavigator using the tapped view's
 * context. Back presses and outside touches are disabled, so the dialog closes only through its
 * two controls.
 */
package com.zaltatro.moe.splash.dialog

import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.zaltatro.moe.R
import com.zaltatro.moe.base.AppNavigator
import com.lihang.ShadowLayout

class UserProtocolDialog(context: Context, private val onClickList: (Int) -> Unit) : AppCompatDialog(context, R.style.dialogStyle2) {

    /**
     * Each span object is attached to exactly one title range in the final text.
     */
    private val userAgreementSpan: UserAgreementSpan = UserAgreementSpan()
    private val childPrivacySpan: ChildPrivacySpan = ChildPrivacySpan()
    private val privacyPolicySpan: PrivacyPolicySpan = PrivacyPolicySpan()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_user_protocol)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setupProtocolText()
        // The safe calls mean that a layout lacking either id leaves that control unwired instead
        // of throwing; the agree control is the ShadowLayout container, not a text view.
        findViewById<ShadowLayout>(R.id.content_agree)?.setOnClickListener {
            dismiss()
            onClickList.invoke(1)
        }
        findViewById<TextView>(R.id.no_agree_tv)?.setOnClickListener {
            dismiss()
            onClickList.invoke(0)
        }
    }

    private fun setupProtocolText() {
        val builder = SpannableStringBuilder()
        val item1Span = SpannableString("感谢您信任并使用cosama。在您使用cosama服务前，请认真阅读")
        val item2Span = SpannableString("《cosama用户协议》")
        val item3Span = SpannableString("和")
        val item4Span = SpannableString("《隐私政策》")
        val item5Span = SpannableString("的全部内容，以了解用户权利义务和个人信息处理规则。\n\n\n 如果您未满14周岁，您还需要通知您的监护人共同阅读")
        val item6Span = SpannableString("《儿童隐私政策》")
        val item7Span = SpannableString("，点击“同意”即表示您和您的监护人已阅读并同意全部条款。")
        // Three separate color spans are needed because a span object holds only one range in the
        // builder, and reusing one object would leave just one title colored.
        val colorSpan1 = ForegroundColorSpan(context.resources.getColor(R.color.color_wish_failed))
        val colorSpan2 = ForegroundColorSpan(context.resources.getColor(R.color.color_wish_failed))
        val colorSpan3 = ForegroundColorSpan(context.resources.getColor(R.color.color_wish_failed))
        item2Span.apply {
            // Each range uses its own piece's length, and append copies the spans into the builder
            // at shifted offsets, so no absolute positions are computed.
            setSpan(userAgreementSpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(colorSpan1, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        item4Span.apply {
            setSpan(privacyPolicySpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(colorSpan2, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        item6Span.apply {
            setSpan(childPrivacySpan, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(colorSpan3, 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        builder.apply {
            append(item1Span)
            append(item2Span)
            append(item3Span)
            append(item4Span)
            append(item5Span)
            append(item6Span)
            append(item7Span)
            // Without LinkMovementMethod, ClickableSpan.onClick never fires; the titles would be
            // colored but not tappable.
            findViewById<TextView>(R.id.protocol_tv)?.movementMethod = LinkMovementMethod.getInstance()
            findViewById<TextView>(R.id.protocol_tv)?.text = builder
        }
    }

    /**
     * Opens the document from openAgreementAsset3 and is attached to the first bracketed title.
     * updateDrawState does not call super, so the default link color and underline are not
     * applied; the visible color comes from the ForegroundColorSpan on the same range.
     */
    class UserAgreementSpan constructor() : ClickableSpan() {
        override fun onClick(widget: View) {
            AppNavigator.openAgreementAsset3(widget.context)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    /**
     * Attached to the third bracketed title, in the sentence aimed at guardians, and opens the
     * document from openAgreementAsset2. Like the other spans, it draws without an underline.
     */
    class ChildPrivacySpan constructor() : ClickableSpan() {
        override fun onClick(widget: View) {
            AppNavigator.openAgreementAsset2(widget.context)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }

    /**
     * Attached to the second bracketed title and opens the document from openAgreementAsset; it
     * too leaves the coloring to its ForegroundColorSpan.
     */
    class PrivacyPolicySpan() : ClickableSpan() {
        override fun onClick(widget: View) {
            AppNavigator.openAgreementAsset(widget.context)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.isUnderlineText = false
        }
    }
}
