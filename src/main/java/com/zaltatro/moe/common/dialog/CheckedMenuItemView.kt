/*
 * A checked text view that switches between two text appearance resources whenever its checked
 * state changes, so a selected row can look different from the rest.
 */
package com.zaltatro.moe.common.dialog

import android.content.Context
import android.support.v7.widget.AppCompatCheckedTextView
import android.util.AttributeSet

class CheckedMenuItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0):
        AppCompatCheckedTextView(context, attrs, defStyleAttr) {

    /**
     * Assign both appearance ids before setChecked is next called, because that call applies
     * whichever one matches the new state.
     */
    var normalTextAppearance = -1

    var checkedTextAppearance = -1

    override fun setChecked(checked: Boolean) {
        super.setChecked(checked)
        if (checked) {
            setTextAppearance(context, checkedTextAppearance)
        } else {
            setTextAppearance(context, normalTextAppearance)
        }
    }
}
