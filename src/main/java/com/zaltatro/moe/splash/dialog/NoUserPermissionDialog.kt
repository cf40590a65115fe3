/*
 * Shows a non-cancelable dialog that lists, as styled rich text, what stops working while
 * permissions are denied, and passes the user's choice to a callback. onCreate inflates the
 * layout, fills the tips view through showPermissionTips, and then wires the two buttons. Each
 * button dismisses the dialog before it invokes onClickList, with 1 for agree and 0 for decline.
 * showPermissionTips joins a bold storage heading and three bullet lines from buildIssueItem.
 * Before Android 10 it also adds a device-information heading with one more bullet.
 */
package com.zaltatro.moe.splash.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.app.AppCompatDialog
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView
import com.zaltatro.common.permissions.PermissionUtils2
import com.zaltatro.common.skin.SkinManager
import com.zaltatro.moe.R
import com.zaltatro.moe.common.kotlin.dpToPxInt
import com.zaltatro.moe.widget.BoldTextView
import com.zaltatro.moe.widget.textview.CenteredImageSpan

class NoUserPermissionDialog(context: Context, private val onClickList: (Int) -> Unit) : AppCompatDialog(context, R.style.dialogStyle2) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before showPermissionTips and the findViewById lookups below,
        // because they search this content view.
        setContentView(R.layout.dialog_user_no_permiss_tips_protocol)
        // Back presses and outside touches are both disabled, so the user can leave only through
        // one of the two buttons.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        showPermissionTips()
        findViewById<BoldTextView>(R.id.agree_tv).setOnClickListener {
            dismiss()
            onClickList.invoke(1)
        }
        findViewById<BoldTextView>(R.id.no_agree_tv).setOnClickListener {
            dismiss()
            onClickList.invoke(0)
        }
    }

    private fun showPermissionTips() {
        val spanBuilder = SpannableStringBuilder()
        // 存储权限
        val storageTipsSpan = SpannableString("未授权存储空间权限会有以下问题：").apply {
            // Both spans cover the whole heading; size 13 with dip=true means 13 dp, so it scales
            // with screen density.
            setSpan(StyleSpan(Typeface.BOLD), 0, this.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(AbsoluteSizeSpan(13, true), 0, this.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        spanBuilder.append(storageTipsSpan)
        spanBuilder.append("\n")
        val issueSpan1 = buildIssueItem("无法保存图片")
        spanBuilder.append(issueSpan1)
        spanBuilder.append("\n")
        val issueSpan2 = buildIssueItem("发布贴子无法添加图片")
        spanBuilder.append(issueSpan2)
        spanBuilder.append("\n")
        val issueSpan3 = buildIssueItem("发布贴子无法添加录音")
        spanBuilder.append(issueSpan3)
        spanBuilder.append("\n")
        // This blank line is appended even when the device block below is skipped, which leaves
        // the text ending in newlines.
        spanBuilder.append("\n")
        //电话设备权限
        if (!PermissionUtils2.isAndroid10OrLater()) {
            val deviceTipsSpan = SpannableString("未授权设备信息会有以下问题：").apply {
                setSpan(StyleSpan(Typeface.BOLD), 0, this.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(AbsoluteSizeSpan(13, true), 0, this.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            spanBuilder.append(deviceTipsSpan)
            spanBuilder.append("\n")
            val issueSpan4 = buildIssueItem("无法保障您的帐号安全")
            spanBuilder.append(issueSpan4)
        }

        // The builder is itself a CharSequence, so every span set above is kept when it becomes
        // the TextView's text.
        findViewById<TextView>(R.id.no_permiss_tips_tv).text = spanBuilder
    }

    /**
     * Builds one red bullet line by prefixing the content with three spaces and drawing a 3 dp
     * circle over index 1. For "abc" the string is "   abc", which has length 6; the image covers
     * range 1..2, and the size and color spans cover 0..6.
     */
    private fun buildIssueItem(content: String): SpannableStringBuilder {
        val span = SpannableStringBuilder()
        val msgSpan = SpannableString("   $content").apply {
            // mutate() gives this drawable its own state, so the color filter does not tint other
            // drawables loaded from the same resource.
            var drawable = SkinManager.getInstance().getDrawable(R.drawable.b_shape_circle_t9).mutate()
            drawable.colorFilter = PorterDuffColorFilter(Color.parseColor("#EC4137"), PorterDuff.Mode.SRC_ATOP)
            var size = dpToPxInt(3)
            drawable.setBounds(0, 0, size, size)
            val imgSpan = CenteredImageSpan(drawable)
            setSpan(imgSpan, 1, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(AbsoluteSizeSpan(14, true), 0, this.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(ForegroundColorSpan(Color.parseColor("#EC4137")), 0, this.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        span.append(msgSpan)
        return span
    }
}
