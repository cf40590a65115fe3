/*
 * The AppCompatDialog subclass that DialogBuilder.create builds and returns.
 */
package com.zaltatro.moe.common.dialog

import android.content.Context
import android.support.v7.app.AppCompatDialog

open class MoeDialog(context: Context, themeResId: Int) :
        AppCompatDialog(context, themeResId) {

}
