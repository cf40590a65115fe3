/*
 * Row for an entry rejected at review. It extends TempletBaseVH directly, so it has no amounts or
 * progress bar and no whole-row click. It binds only the creation date and the rejection reason. A
 * detail button opens the pick detail screen, and a resend button records a stats event and opens
 * an H5 edit page for the same train_id.
 */
package com.zaltatro.moe.plan.adapter

import android.view.View
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.h5.H5Activity
import com.zaltatro.moe.plan.entity.MyJoinPickInfoEntity
import com.zaltatro.moe.plan.ui.PlanPickDetailActivity
import com.zaltatro.moe.utils.AppConstants
import com.zaltatro.moe.widget.BoldTextView
import com.zaltatro.moe.base.utils.TimeUtils

class MySendPlanRaiseNotPassVH(itemView: View, path: SourcePath) : TempletBaseVH<MyJoinPickInfoEntity>(itemView, path) {
    override fun findViews(view: View) {

    }

    override fun initViews() {
        // Unlike the base holder's detail button, this one sends no stats event.
        itemView.findViewById<TextView>(R.id.before_pick_tv).setOnClickListener { v ->
            PlanPickDetailActivity.toStartActivity(v.context, data.train_id,"我发起的企划_心愿募集")
        }

        itemView.findViewById<TextView>(R.id.pick_resend_tv).setOnClickListener { v ->
            //打点
            StatsReporter.trackXxidClick20077(data.train_id)

            // train_id is put into the CROWDFUNDING_EDIT_URL format template to build the edit
            // page address.
            val url = String.format(AppConstants.CROWDFUNDING_EDIT_URL, data.train_id)
            H5Activity.startActivity(context, url, "")
        }
    }

    override fun bindItem(position: Int) {
        itemView.findViewById<BoldTextView>(R.id.doing_time_tv).setText(TimeUtils.formatDate(data.create_time))
        // The reason is embedded inside a fixed Chinese sentence rather than shown alone.
        itemView.findViewById<TextView>(R.id.pick_reason_tv).setText("你发起的募集,因" + data.reason + "原因未通过审核")
    }
}
