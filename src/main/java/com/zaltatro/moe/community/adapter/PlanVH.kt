/*
 * Binds one plan entry in a list, showing its name and a fixed status line for statuses 1, 3 and
 * 10. A tap reports the train_id to stats and, for those same three statuses, opens the matching
 * detail screen.
 */
package com.zaltatro.moe.community.adapter

import android.view.View
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.plan.ui.PlanPickDetailActivity
import com.zaltatro.moe.user.TrainEntity

/**
 * 企划列表item的ViewHolder
 */
class PlanVH(view: View,path:SourcePath) : TempletBaseVH<TrainEntity>(view,path) {

    /**
     * The listener is set once and reads data at tap time, so it always acts on the item bound
     * last.
     */
    override fun initViews() {
        itemView.setOnClickListener {
            // Stats are reported for every tap, even for a status that opens no screen.
            StatsReporter.trackXxidClick20050(data.train_id)
            // Each status goes to a different screen, all with the same source label; any other
            // status opens nothing.
            when (data.status) {
                1 -> {
                    PlanPickDetailActivity.toStartActivity(it.context,data.train_id,"个人主页客态页")
                }
                3 -> {
                    AppNavigator.openWishDetailDefault(it.context,data.train_id,"个人主页客态页")
                }
                10 -> {
                    AppNavigator.openWishPhotoDetail(it.context,data.train_id,"个人主页客态页")
                }
            }
        }

    }

    /**
     * Runs on every bind, so both text fields are always overwritten and no text is left over from
     * a reused item.
     */
    override fun bindItem(position: Int) {
        itemView.findViewById<TextView>(R.id.name_tv).text = data.name
        // Other statuses clear status_tv.
        when (data.status) {
            1 -> {
                itemView.findViewById<TextView>(R.id.status_tv).text = "发起了一个投票,正在进行中"
            }
            3 -> {
                itemView.findViewById<TextView>(R.id.status_tv).text = "发起了一个心愿募集,正在进行中"
            }
            10 -> {
                itemView.findViewById<TextView>(R.id.status_tv).text = "发布的养成企划已返图！快来查看吧"
            }
            else -> {
                itemView.findViewById<TextView>(R.id.status_tv).text = ""
            }
        }

    }

    override fun findViews(itemView: View) {

    }
}
