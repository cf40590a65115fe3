/*
 * Stateless singleton click listener that hands the clicked view's context to
 * PermissionUtils2.openAppSettings.
 */
package com.zaltatro.moe.me.adapter

import android.view.View
import com.zaltatro.common.permissions.PermissionUtils2

internal object PrivacyGoClickListener : View.OnClickListener {

    override fun onClick(v: View) {
        PermissionUtils2.openAppSettings(v.context)
    }
}
