/*
 * Android input filter that caps a text field at max characters, optionally showing a toast with
 * the tip, formatted with max, whenever input is cut or rejected.
 */
package com.zaltatro.moe.common

import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import com.zaltatro.framework.component.utils.ToastUtils
import com.zaltatro.moe.MyApplication

class LengthLimitFilter(private val max: Int = 0,
                        private val showToast : Boolean = true,
                        private val tips : String = "客官，人家只能容纳%s个字呢") : InputFilter {

    private val context = MyApplication.getContext()

    companion object {
        @JvmStatic
        fun createFilters(length : Int, tips : String) : Array<InputFilter> {
            return arrayOf(LengthLimitFilter(length, true, tips))
        }
    }

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        // keep is the room left once the replaced range is removed; for example, max 10, dest
        // length 8 and replacing 2 characters give keep = 10 - (8 - 2) = 4.
        val keep = max - (dest.length - (dend - dstart))
        return when {
            keep <= 0 -> {
                showToastIfNeeded()
                ""
            }
            // Returning null accepts the source unchanged because it fits.
            keep >= end - start -> null
            else -> {
                var index = keep + start
                showToastIfNeeded()
                // Do not cut a surrogate pair in half
                val endChar : Char = source[index - 1]
                // When the last kept character is a high surrogate, the cut moves back by one; if
                // that leaves nothing, empty text is inserted.
                if (Character.isHighSurrogate(endChar)) {
                    index--
                    if (index == start) {
                        return ""
                    }
                }
                source.subSequence(start, index)
            }
        }
    }

    private fun showToastIfNeeded() {
        if (showToast) {
            val message = String.format(tips, max)
            ToastUtils.show(context, message)
        }
    }
}
