/*
 * Shows a post's review status as a styled label with an optional help icon. setPost picks one of
 * four looks from the post's status and its rejection checks, or hides the label. The two click
 * setters let the host react to taps on the label and on the icon.
 */
package com.zaltatro.moe.community.widget

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.zaltatro.moe.R
import com.zaltatro.moe.base.utils.DimenUtils
import com.zaltatro.moe.community.entity.Post

class PostStatusView : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Assigned in the init block below, which runs after whichever superclass constructor is
     * called, so every constructor gets the inflated views.
     */
    private val statusView: TextView
    private val helpView: View

    init {
        inflate(context, R.layout.include_feeds_post_status, this)
        statusView = findViewById(R.id.tv_post_status)
        helpView = findViewById(R.id.iv_post_help)
    }


    /**
     * A null post returns early and leaves the previous look in place. The checks run in order:
     * status -7 first, then 0 or -5, and only then isRejected and isImageRejected. Every shown
     * branch sets text, color, background, end drawable and padding, so a view reused for another
     * post keeps nothing of the old style. The help icon is visible only in the isRejected branch.
     */
    fun setPost(post: Post?) {
        post ?: return
        val status = post.status
        statusView.apply {
            if (status == -7) {
                text = "回收原因"
                setTextColor(ContextCompat.getColor(context, R.color.b_color_c8))
                background = ContextCompat.getDrawable(context, R.drawable.bg_post_status_recycled_inset)
                // The end drawable is sized from its intrinsic bounds; branches without one clear
                // it by passing null.
                setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(context, R.drawable.ic_post_rejected_help_small), null)
                // Padding is given in dp and converted to pixels, with different insets for each
                // status style.
                val horizontal = DimenUtils.dpToPx(context, 9.5f)
                val vertical = DimenUtils.dpToPx(context, 11f)
                setPadding(horizontal, vertical, horizontal, vertical)
                visibility = View.VISIBLE
                helpView.visibility = View.GONE
            } else if (status == 0 || status == -5) {
                text = "审核中"
                setTextColor(ContextCompat.getColor(context, R.color.b_color_t4))
                background = ContextCompat.getDrawable(context, R.drawable.bg_post_status_auditing)
                setCompoundDrawables(null, null, null, null)
                val horizontal = DimenUtils.dpToPx(context, 4.5f)
                val vertical = DimenUtils.dpToPx(context, 1.5f)
                setPadding(horizontal, vertical, horizontal, vertical)
                visibility = View.VISIBLE
                helpView.visibility = View.GONE
            } else if (post.isRejected()) {
                text = "审核不通过"
                setTextColor(ContextCompat.getColor(context, R.color.b_color_t4))
                background = ContextCompat.getDrawable(context, R.drawable.bg_post_status_rejected_inset)
                setCompoundDrawablesWithIntrinsicBounds(null, null,
                        ContextCompat.getDrawable(context, R.drawable.ic_post_rejected_arrow), null)
                val horizontal = DimenUtils.dpToPx(context, 9f)
                val vertical = DimenUtils.dpToPx(context, 9.5f)
                setPadding(horizontal, vertical, horizontal, vertical)
                visibility = View.VISIBLE
                helpView.visibility = View.VISIBLE
            } else if (post.isImageRejected()) {
                text = "图片审核不通过"
                setTextColor(ContextCompat.getColor(context, R.color.b_color_t4))
                background = ContextCompat.getDrawable(context, R.drawable.bg_post_status_image_rejected)
                setCompoundDrawables(null, null, null, null)
                val horizontal = DimenUtils.dpToPx(context, 12.5f)
                val vertical = DimenUtils.dpToPx(context, 1.5f)
                setPadding(horizontal, vertical, horizontal, vertical)
                visibility = View.VISIBLE
                helpView.visibility = View.GONE
            } else {
                // Any other status hides both the label and the help icon.
                visibility = View.GONE
                helpView.visibility = View.GONE
            }
        }
    }

    /**
     * A null listener removes an earlier click handler.
     */
    fun setOnStatusClick(listener: OnClickListener?) {
        statusView.setOnClickListener(listener)
    }

    fun setOnHelpClick(listener: OnClickListener?) {
        helpView.setOnClickListener(listener)
    }
}
