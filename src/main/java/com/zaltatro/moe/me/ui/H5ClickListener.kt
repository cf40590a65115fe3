/*
 * A shared, stateless click handler that records a click event, then opens the crowdfunding rule
 * URL in H5Activity with an empty last argument.
 */
package com.zaltatro.moe.me.ui

import android.view.View

import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.h5.H5Activity
import com.zaltatro.moe.utils.AppConstants

object H5ClickListener: View.OnClickListener {
    override fun onClick(v : View) {
        StatsReporter.trackClick20088()
        H5Activity.startActivity(v.context, AppConstants.CROWDFUNDING_RULE_URL, "")
    }
}
