/*
 * Holds a text with its display styling and copies both onto a TextView in applyTo. hasText lets
 * the builders skip empty parts.
 */
package com.zaltatro.moe.common.dialog

import android.support.annotation.ColorInt
import android.view.Gravity
import android.widget.TextView

open class DialogText(
        private val text: CharSequence?,
        @ColorInt private val textColor: Int,
        private val textSize: Float,
        private val bold: Boolean = false,
        private val gravity: Int = Gravity.CENTER
) {

    fun hasText(): Boolean {
        return !(text.isNullOrEmpty())
    }

    open fun applyTo(textView: TextView) {
        textView.apply {
            setText(this@DialogText.text)
            // A color or size of 0 leaves the TextView's current value in place. The size goes
            // through setTextSize(float), which reads it as sp.
            if (this@DialogText.textColor != 0) {
                setTextColor(this@DialogText.textColor)
            }
            if (this@DialogText.textSize != 0f) {
                setTextSize(this@DialogText.textSize)
            }
            if (bold) {
                paint.isFakeBoldText = true
            }
            textView.gravity = this@DialogText.gravity
        }
    }

}
