/*
 * A shared, stateless click handler that opens the recommended-users screen using the tapped
 * view's context.
 */
package com.zaltatro.moe.self.adapter

import android.view.View
import com.zaltatro.moe.base.AppNavigator

internal object ClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        AppNavigator.openRecommendUsers(view.context)
    }
}
