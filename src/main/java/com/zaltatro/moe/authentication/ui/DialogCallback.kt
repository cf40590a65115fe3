/*
 * Adapts a plain Kotlin lambda to ConfirmDialog's confirm listener, calling it on confirm.
 */
package com.zaltatro.moe.authentication.ui

import com.zaltatro.moe.widget.dialog.ConfirmDialog

internal class DialogCallback(private val callback: () -> Unit) : ConfirmDialog.ConfirmListener {
    override fun onConfirm() {
        callback()
    }
}
