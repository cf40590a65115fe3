/*
 * Shows titles as toasts rather than on a screen. Only the application context is kept, so an
 * Activity passed in is not retained.
 */
package com.zaltatro.moe.base

import android.content.Context
import com.zaltatro.framework.component.utils.ToastUtils

class ToastPresenter(context: Context) : TitleCallback {

    private val appContext: Context = context.applicationContext

    override fun setTitleRes(resId: Int) {
        ToastUtils.show(appContext, resId)
    }

    override fun setTitleText(text: CharSequence?) {
        ToastUtils.show(appContext, text)
    }
}
