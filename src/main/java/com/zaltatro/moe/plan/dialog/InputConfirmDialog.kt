/*
 * Bottom-anchored input dialog that places the edit field from InputDialog beside a confirm button
 * in one horizontal row. The init block styles the field and background through InputDialog
 * setters, createContent builds the row, and onDialogCreated moves the window to the bottom. A tap
 * on confirm hands the dialog and the current text to the listener set by setConfirmListener. The
 * dialog is not dismissed here, so the listener decides that.
 */
package com.zaltatro.moe.plan.dialog

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.zaltatro.moe.R
import com.zaltatro.moe.common.dialog.InputDialog
import com.zaltatro.moe.common.dialog.MoeDialog
import com.zaltatro.moe.common.kotlin.dpToPx
import com.zaltatro.moe.common.kotlin.dpToPxInt

class InputConfirmDialog(context: Context, themeResId: Int) : InputDialog(context, themeResId) {

    private var confirmListener: ((MoeDialog, String) -> Unit)? = null


    init {
        setTextColor(2)
        setHintColor(ContextCompat.getColor(context, R.color.b_color_t3))
        setEditTextBackground(GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, R.color.b_color_c49))
            cornerRadius = dpToPx(6f)
        })
        setVerticalMargin(dpToPxInt(13))
        setHorizontalMargin(dpToPxInt(16))
        setBackground(ContextCompat.getDrawable(context, R.color.b_color_c4))
    }

    /**
     * Returns this so the call can be chained after construction; passing null makes confirm taps
     * do nothing.
     */
    fun setConfirmListener(l: ((MoeDialog, String) -> Unit)?): InputConfirmDialog {
        this.confirmListener = l
        return this
    }

    override fun createContent(dialog: MoeDialog, parent: ViewGroup): View {
        val context = this.context
        return LinearLayout(context).apply {
            val editView = super.createContent(dialog, parent)
            // Width 0 with weight 1 lets the field take all the row width left after the 68dp
            // button and its 14dp gap.
            val editParam = LinearLayout.LayoutParams(0, dpToPxInt(35), 1.0f).apply {
                gravity = Gravity.CENTER_VERTICAL
                rightMargin = dpToPxInt(14)
            }
            addView(editView, editParam)
            val confirmTV = AppCompatTextView(context).apply {
                setText(R.string.action_confirm)
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColor(this.context, R.color.b_color_t4))
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                setOnClickListener {
                    val l = confirmListener
                    if (l != null) {
                        // A missing edit text or text yields an empty string, so the listener
                        // never receives null.
                        val input = getEditText()?.text?.toString() ?: ""
                        l(dialog, input)
                    }
                }
            }
            val confirmParam = LinearLayout.LayoutParams(dpToPxInt(68), dpToPxInt(35)).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
            confirmTV.background = ContextCompat.getDrawable(context, R.drawable.bg_gradient_button_corners_6)
            addView(confirmTV, confirmParam)
        }
    }

    override fun onDialogCreated(dialog: MoeDialog, rootLayout: ViewGroup) {
        super.onDialogCreated(dialog, rootLayout)
        // Runs after the superclass setup, so the bottom gravity is set last in this method.
        dialog.window?.setGravity(Gravity.BOTTOM)
    }

}
