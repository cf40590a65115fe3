/*
 * Switches between a content view and an error view whose text and image are found by id. Both
 * lookups are lazy and keep their first result, so they must not be read before errorView is set.
 */
package com.zaltatro.moe.base

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import kotlin.LazyThreadSafetyMode

open class BaseStatusView(
    protected var errorView: View?,
    private val contentView: View?,
    private val textResId: Int,
    private val imgResId: Int
) : StatusView {

    private val textView: TextView? by lazy(LazyThreadSafetyMode.NONE) {
        errorView?.findViewById<TextView>(textResId)
    }
    private val imageView: ImageView? by lazy(LazyThreadSafetyMode.NONE) {
        errorView?.findViewById<ImageView>(imgResId)
    }

    /**
     * Keeps the current text when text is empty, and the current image when imgRes is 0.
     */
    open fun updateTipsContent(text: CharSequence?, imgRes: Int) {
        if (!TextUtils.isEmpty(text)) {
            textView?.text = text
        }
        if (imgRes != 0) {
            imageView?.setImageResource(imgRes)
        }
    }

    open fun setErrorClickListener(listener: View.OnClickListener?) {
        errorView?.setOnClickListener(listener)
    }

    /**
     * Unlike updateTipsContent, this always overwrites the text, even with an empty message, while
     * image 0 leaves the image unchanged.
     */
    override fun show(msg: CharSequence, imgResId: Int) {
        textView?.text = msg
        if (imgResId != 0) {
            imageView?.setImageResource(imgResId)
        }
        contentView?.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
    }

    override fun showContent() {
        contentView?.visibility = View.VISIBLE
        errorView?.visibility = View.GONE
    }
}
