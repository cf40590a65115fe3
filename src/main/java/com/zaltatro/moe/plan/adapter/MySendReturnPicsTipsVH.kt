/*
 * Header row shown at position 0 by MySendPlanReturnPicAdapter. It binds no data, and tapping
 * anywhere on it records a click stat and opens the picture rules help page in H5Activity.
 */
package com.zaltatro.moe.plan.adapter

import android.view.View
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.h5.H5Activity
import com.zaltatro.moe.plan.entity.PlanWorkEntity
import com.zaltatro.moe.utils.AppConstants

class MySendReturnPicsTipsVH(itemView: View, path: SourcePath)
    : TempletBaseVH<PlanWorkEntity>(itemView, path) {

    override fun initViews() {
        itemView.setOnClickListener(HelpRuleClickListener())
    }

    override fun findViews(view: View?) {
    }

    override fun bindItem(position: Int) {
    }

    /**
     * A nested class without inner, so the listener keeps no reference to the holder or its data.
     */
    private class HelpRuleClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            StatsReporter.trackClick20099()
            // The help URL is built by AppConstants.buildH5Url from a relative path. The empty
            // string and true fill H5Activity's remaining parameters.
            H5Activity.startActivity(v.context,
                    AppConstants.buildH5Url("static/html/help/pictureRule.html"),
                    "", true)
        }
    }
}
