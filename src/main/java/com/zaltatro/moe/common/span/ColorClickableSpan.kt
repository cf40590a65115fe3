/*
 * A clickable text span that forwards clicks to an optional listener and draws its text in a given
 * color. Its text is not underlined by default, and when no color is given it uses a fixed ARGB
 * value.
 */
package com.zaltatro.moe.common.span

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * 可设置文字颜色及下划线的 ClickableSpan
 */
class ColorClickableSpan(private val color: Int = 0xFF5795FE.toInt(),
                         private val underline: Boolean = false,
                         private val listener: View.OnClickListener?) : ClickableSpan() {
    constructor(color: Int, listener: View.OnClickListener?) : this(color, false, listener) {
    }

    constructor(listener: View.OnClickListener?) : this(0xFF5795FE.toInt(), false, listener)

    override fun onClick(widget: View) {
        listener?.onClick(widget)
    }

    /**
     * This does not call super, so the color and underline come from these fields instead of the
     * link defaults.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.isUnderlineText = underline
    }
}
