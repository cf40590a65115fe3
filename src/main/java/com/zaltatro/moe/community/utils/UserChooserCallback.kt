/*
 * Receives the user chooser's activity result and passes the data, the caller's selection list and
 * the mention TextView to PostContentUtils.onUserChosen, which updates both; the result code is
 * ignored.
 */
package com.zaltatro.moe.community.utils

import android.content.Intent
import android.widget.TextView

import com.zaltatro.moe.base.utils.ActivityLauncher
import com.zaltatro.moe.user.MoeUserEntity

class UserChooserCallback(private val resultSource: ArrayList<MoeUserEntity>, private val atTv: TextView) : ActivityLauncher.ActivityResultCallback {
    override fun onActivityResult(resultCode: Int, data: Intent?) {
        PostContentUtils.onUserChosen(data, resultSource, atTv)
    }

}
