/*
 * Builds a dialog whose content is a single message text view styled through DialogText. With no
 * message set, create() gets no content view.
 */
package com.zaltatro.moe.common.dialog

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.widget.TextViewCompat
import android.support.v7.widget.AppCompatTextView
import android.view.View
import android.view.ViewGroup
import com.zaltatro.moe.R

open class MessageDialogBuilder @JvmOverloads constructor(context: Context, themeResId: Int = 0) :
        DialogBuilder<MessageDialogBuilder>(context, themeResId) {

    private var messageText: DialogText? = null
    private var messageLineHeight: Int = 0

    protected fun hasMessage(): Boolean {
        return messageText?.hasText() ?: false
    }

    @JvmOverloads
    fun setMessage(message: CharSequence?, textColor: Int = 0, textSize: Float = 0f): MessageDialogBuilder {
        // A color of 0 means R.color.b_color_t2 and a size of 0 means 15f, so a call with only the
        // message gets these defaults.
        messageText = DialogText(
                message,
                if (textColor == 0) {
                    ContextCompat.getColor(context, R.color.b_color_t2)
                } else {
                    textColor
                },
                if (textSize == 0f) {
                    15f
                } else {
                    textSize
                }
        )
        return this
    }

    override fun createContent(dialog: MoeDialog, parent: ViewGroup): View? {
        if (hasMessage()) {
            return AppCompatTextView(parent.context).apply {
                // This id survives assignId in create(), so the chain constraints refer to
                // android.R.id.message.
                id = android.R.id.message
                messageText?.applyTo(this)
                if (messageLineHeight > 0) {
                    TextViewCompat.setLineHeight(this, messageLineHeight)
                }
            }
        }
        return null
    }

    override fun createContentParams(): ConstraintLayout.LayoutParams {
        return super.createContentParams().apply {
            // Turning constrainedHeight off lets the message take its full wrapped height even
            // when that exceeds the space between the title and the buttons. constrainedWidth
            // keeps the width within the left and right constraints.
            constrainedHeight = false
            constrainedWidth = true
        }
    }

}
