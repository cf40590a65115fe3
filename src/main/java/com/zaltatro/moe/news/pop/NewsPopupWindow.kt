/*
 * Shows a news notice as a popup nearly as wide as the screen, with its title rendered from HTML.
 * The constructor sizes and styles the window, inflates the layout and attaches a
 * SwipeTouchListener to the root view. showTitle then fills in the text and installs the gesture
 * callbacks: a swipe dismisses the popup, and a single tap records a click, opens
 * AppNavigator.openBlockMessages and dismisses it.
 */
package com.zaltatro.moe.news.pop

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.view.LayoutInflater
import android.widget.TextView
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.ListTracker
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.common.helper.SwipeTouchListener
import com.zaltatro.moe.common.kotlin.dpToPxInt
import com.zaltatro.moe.widget.FixedPopupWindow

class NewsPopupWindow(context: Context) : FixedPopupWindow(context) {
    private val touchListener: SwipeTouchListener = SwipeTouchListener(8)

    private val titleView: TextView

    init {
        // Leaves a margin of dpToPxInt(8) on each side; if that returns 24 on a 1080 px screen,
        // the width is 1080 - 48 = 1032.
        width = ScreenUtils.getScreenWidth(context) - dpToPxInt(8) * 2
        setBackgroundDrawable(ColorDrawable())
        animationStyle = R.style.popWindowAnim
        // Exposure is counted whenever a window is constructed, whether or not it is later shown.
        ListTracker.trackNewsPopExposure()

        val inflater = LayoutInflater.from(context)
        val rootLayout = inflater.inflate(R.layout.pop_news, null)
        rootLayout.setOnTouchListener(touchListener)
        setContentView(rootLayout)
        titleView = rootLayout.findViewById<TextView>(R.id.title)
    }

    fun showTitle(s: String?) {
        // The string is parsed as HTML, so markup in it is rendered rather than shown literally.
        titleView.text = Html.fromHtml(s)

        touchListener.setOnSwipeListener(object : SwipeTouchListener.SwipeListener {
            override fun onSwipe() {
                dismiss()
            }

        })
        touchListener.setOnSingleTapListener {
            ListTracker.trackNewsPopClick()
            // The navigation context comes from the inflated content view.
            AppNavigator.openBlockMessages(contentView.context)
            dismiss()
        }
    }

}
