/*
 * Describes a dialog action button as styled text plus a callback, and builds its view when asked.
 * createView makes a text view with no background, padding on every side and a width of at least
 * 48dp. It applies the inherited text styling and, on click, calls the callback with the dialog
 * and the given index.
 */
package com.zaltatro.moe.common.dialog

import android.support.v7.widget.AppCompatTextView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.zaltatro.moe.common.kotlin.dpToPxInt

open class MoeDialogAction(
        text: CharSequence?,
        protected val callback: ((MoeDialog, Int) -> Unit)?,
        private val actionId: Int,
        textColor: Int,
        textSize: Float,
        protected val dismissOnClick: Boolean = true,
        bold: Boolean = false,
        gravity: Int = Gravity.CENTER
) : DialogText(text, textColor, textSize, bold, gravity) {

    open fun createView(dialog: MoeDialog, container: ViewGroup, index: Int): View {
        val view = AppCompatTextView(dialog.context)
        view.background = null
        // 10dp padding on every side makes the touch area larger than the text.
        dpToPxInt(10).apply {
            view.setPadding(this, this, this, this)
        }
        view.minimumWidth = dpToPxInt(48)
        this.applyTo(view)

        // The callback runs when it is non-null; closing the dialog is left to the callback.
        view.setOnClickListener {
            callback?.invoke(dialog, index)
        }
        return view
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class Prop

    companion object {
    }
}
