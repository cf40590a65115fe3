/*
 * Builds list item views for a filter menu. Each call creates a centred TextView with id text1, a
 * dip text size, a color state list, a background selector and a full-width row height. Because it
 * implements (Context) -> View, an instance can be passed where FilterMenuPopupWindow.show takes
 * an item view factory.
 */
package com.zaltatro.moe.me.widget

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zaltatro.moe.R
import com.zaltatro.moe.common.kotlin.dpToPxInt

class TextItemViewFactory(
    private val textSize: Float = 12f,
    private val textColorRes: Int = R.color.sel_c8_t2,
    private val itemHeight: Int = dpToPxInt(40),
    private val backgroundRes: Int = R.drawable.sel_filter_menu_item
) : (Context) -> View {
    override fun invoke(ctx: Context): View {
        return TextView(ctx).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)
            gravity = Gravity.CENTER
            id = android.R.id.text1
            setTextColor(ContextCompat.getColorStateList(ctx, textColorRes))
            setBackgroundResource(backgroundRes)
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                itemHeight
            )
        }
    }
}
