/*
 * Draws a bubble tooltip in a non-focusable PopupWindow whose layout holds a text view with an
 * arrow image above and below it. Callers chain the setters for text, colors, background and which
 * arrow shows, then call a show method. That method measures the content, places it relative to an
 * anchor view, can shift the arrows under the anchor's center, and starts the bubble animation.
 * Dismiss listeners are collected in a list and run by one internal handler that also stops the
 * animation.
 */
package com.zaltatro.moe.me.dialog

import android.content.Context
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.Px
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.zaltatro.moe.R
import com.zaltatro.moe.common.kotlin.startBubbleAnim
import com.zaltatro.moe.common.kotlin.stopBubbleAnim

/**
 * 新手任务引导-气泡
 */
class TooltipPopup(context: Context) : PopupWindow(context) {

    /**
     * 气泡底部三角形
     */
    private val bottomArrow: ImageView

    /**
     * 气泡顶部三角形
     */
    private val topArrow: ImageView

    /**
     * 外部设置的消失监听
     */
    private val dismissListeners = ArrayList<OnDismissListener>()

    /**
     * 气泡文案
     */
    private val titleView: TextView


    /**
     * Outside touches do not dismiss the popup, and the transparent background drawable leaves
     * only the layout's own shapes visible.
     */
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.first_task_guide_weight_layout, null, false)
        bottomArrow = view.findViewById(R.id.bottom_triangle_view)
        topArrow = view.findViewById(R.id.top_triangle_view)
        titleView = view.findViewById(R.id.title_tv)
        isFocusable = false
        setBackgroundDrawable(ColorDrawable(0))
        isOutsideTouchable = false
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        contentView = view
        update()
    }

    /**
     * 设置气泡文案
     */
    fun setTitle(title: CharSequence): TooltipPopup {
        titleView.text = title
        return this
    }

    /**
     * 设置气泡文案颜色
     */
    fun setTitleColor(@ColorRes colorRes: Int): TooltipPopup {
        titleView.setTextColor(contentResources.getColor(colorRes))
        return this
    }

    fun setBackgroundResource(@DrawableRes drawableRes: Int): TooltipPopup {
        val bgDrawable = contentResources.getDrawable(drawableRes)
        setTitleBackground(bgDrawable)
        return this
    }

    fun setTitleBackground(bgDrawable: Drawable): TooltipPopup {
        titleView.background = bgDrawable
        return this
    }

    /**
     * 设置气泡箭头颜色
     */
    fun setArrowColor(@ColorRes colorRes: Int): TooltipPopup {
        // The same SRC_IN filter goes on both arrows, so each keeps its shape but is filled with
        // the given color, whichever arrow is showing.
        val color = contentView.resources.getColor(colorRes)
        val filter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        bottomArrow.colorFilter = filter
        topArrow.colorFilter = filter
        return this
    }

    /**
     * 展示气泡三角形在下面的气泡
     */
    fun showBottomArrow(): TooltipPopup {
        bottomArrow.visibility = View.VISIBLE
        topArrow.visibility = View.GONE
        return this
    }

    /**
     * 展示气泡三角形在上面的气泡
     */
    fun showTopArrow(): TooltipPopup {
        topArrow.visibility = View.VISIBLE
        bottomArrow.visibility = View.GONE
        return this
    }

    private fun setArrowMargin(start: Int): TooltipPopup {
        setViewMargins(bottomArrow, start, 0, 0, 0)
        setViewMargins(topArrow, start, 0, 0, 0)
        return this
    }

    fun centerArrows(): TooltipPopup {
        (bottomArrow.layoutParams as LinearLayout.LayoutParams).gravity = Gravity.CENTER_HORIZONTAL
        // Reassigning the same params object makes the view request a new layout, so the changed
        // gravity takes effect.
        bottomArrow.layoutParams = bottomArrow.layoutParams
        (topArrow.layoutParams as LinearLayout.LayoutParams).gravity = Gravity.CENTER_HORIZONTAL
        topArrow.layoutParams = topArrow.layoutParams
        return this
    }

    private fun showContent() {
        contentView?.startBubbleAnim()
    }

    private fun hideContent() {
        contentView?.stopBubbleAnim()
    }

    /**
     * Every registered listener runs once and the list is then cleared, so listeners cover a
     * single dismissal and must be added again before the next show.
     */
    private val dismissHandler = OnDismissListener {
        hideContent()
        dismissListeners.forEach { it.onDismiss() }
        dismissListeners.clear()
    }

    /**
     * The listener is added unless it is already present, and the window is always pointed at
     * dismissHandler; passing null only reinstalls the handler.
     */
    override fun setOnDismissListener(listener: OnDismissListener?) {
        if (listener != null && !dismissListeners.contains(listener)) {
            dismissListeners.add(listener)
        }
        super.setOnDismissListener(dismissHandler)
    }

    /**
     * The popup's bottom edge sits at the anchor's top plus yOffset. The arrow shift runs after
     * showing because it needs the popup's on-screen position.
     */
    fun showAbove(mView: View, alignPosition: Int = -1, xOffset: Int = 0, yOffset: Int = 0, arrowAlignAnchor: Boolean = false) {
        showAtLocation(mView, Gravity.NO_GRAVITY, computeHorizontalPosition(mView, alignPosition, xOffset), computeVerticalPosition(true, mView, yOffset))
        if (arrowAlignAnchor) {
            alignArrowToView(mView, xOffset)
        }
        showContent()
    }

    /**
     * 展示在指定view下方
     */
    fun showBelow(mView: View, alignPosition: Int, xOffset: Int, yOffset: Int, arrowAlignAnchor: Boolean) {
        showAtLocation(mView, Gravity.NO_GRAVITY, computeHorizontalPosition(mView, alignPosition, xOffset), computeVerticalPosition(false, mView, yOffset))
        if (arrowAlignAnchor) {
            alignArrowToView(mView, xOffset)
        }
        showContent()
    }

    private fun computeVerticalPosition(above: Boolean, anchorView: View, offsetY: Int): Int {
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)

        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val contentHeight = contentView.measuredHeight
        // For an anchor at y 500 with content 80 pixels tall, above gives 420 and below gives 500
        // plus the anchor height, each plus offsetY.
        return if (above) {
            location[1] - contentHeight + offsetY       // above the anchor
        } else {
            location[1] + anchorView.height + offsetY       // below the anchor
        }
    }

    private fun alignArrowToView(anchorView: View, startMargin: Int) {
        val anchorLocation = IntArray(2)
        anchorView.getLocationOnScreen(anchorLocation)

        // The popup's position is read in a posted callback rather than right after
        // showAtLocation. With the popup at x 20 and a 40-wide anchor at x 100, the margin becomes
        // 80 + 20 = 100, so the arrow's left edge lands under the anchor's center.
        contentView.postDelayed({
            val currentLocation = IntArray(2)
            contentView.getLocationOnScreen(currentLocation)

            // 计算相对偏移，确保箭头指向局部控件中心
            val deltaX = Math.abs(currentLocation[0] - anchorLocation[0]) + anchorView.width / 2
            setArrowMargin(deltaX)

        }, 10) // 延迟 10ms 计算
    }

    fun showAtOffset(mView: View, @Px xOffset: Int = 0, @Px yOffset: Int = 0) {
        showAbove(mView, -1, xOffset, yOffset)
    }

    private fun computeHorizontalPosition(anchorView: View, alignModeRef: Int, offsetX: Int): Int {
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)

        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val contentWidth = contentView.measuredWidth

        //1:左对齐 2:右对齐 其他:居中显示
        return when (alignModeRef) {
            1 -> location[0] + offsetX
            2 -> location[0] - contentWidth + anchorView.width + offsetX
            else -> location[0] + anchorView.width / 2 - contentWidth / 2 + offsetX
        }
    }

    private fun setViewMargins(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        if (view.layoutParams is ViewGroup.MarginLayoutParams) {
            (view.layoutParams as ViewGroup.MarginLayoutParams).setMargins(left, top, right, bottom)
            view.requestLayout()
        }
    }

    private val contentResources: Resources
        get() = contentContext.resources

    private val contentContext: Context
        get() = contentView.context
}
