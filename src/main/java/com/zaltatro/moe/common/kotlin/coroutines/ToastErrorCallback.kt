/*
 * Shows the UIGeter message as a toast whenever the result is not successful. Subclasses may
 * override onResult to add handling.
 */
package com.zaltatro.moe.common.kotlin.coroutines

import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.common.kotlin.showToast

abstract class ToastErrorCallback : UiGeterCallback {
    override fun onResult(uiGetter: UIGeter) {
        if (!uiGetter.isSuccess) {
            val message = uiGetter.message
            message.showToast()
        }
    }
}
