/*
 * Binds an entry whose vote is still under review: the creation date and both topics' images and
 * names, with no vote counts. A click anywhere on the row records a stats event with the entry's
 * train_id, then opens the pick detail screen for that id with a fixed source label.
 */
package com.zaltatro.moe.plan.adapter

import android.view.View
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.base.utils.TimeUtils
import com.zaltatro.moe.plan.entity.MyJoinPickInfoEntity
import com.zaltatro.moe.plan.ui.PlanPickDetailActivity
import com.zaltatro.moe.widget.BoldTextView
import com.zaltatro.moe.widget.FrescoDraweeView

class MySendPickVoteCheckingVH(itemView: View, path: SourcePath ) : TempletBaseVH<MyJoinPickInfoEntity>(itemView, path) {

    override fun initViews() {
        // The listener is set once but reads data on each click, so it acts on whichever entry is
        // bound at that moment.
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                StatsReporter.trackXxidClick20020(data.train_id)
                PlanPickDetailActivity.toStartActivity(view!!.context, data!!.train_id, "我发起的企划")
            }
        })
    }

    override fun bindItem(position: Int) {
        itemView.findViewById<BoldTextView>(R.id.doing_time_tv).text = TimeUtils.formatDate(data.create_time)

        itemView.findViewById<FrescoDraweeView>(R.id.pick_one_head_iv).setCustomImgUrl(data.topic1.img_url)
        itemView.findViewById<TextView>(R.id.pick_one_name_tv).text = data.topic1.name

        itemView.findViewById<FrescoDraweeView>(R.id.pick_two_head_iv).setCustomImgUrl(data.topic2.img_url)
        itemView.findViewById<TextView>(R.id.pick_two_name_tv).text = data.topic2.name
    }

    /**
     * Left empty because bindItem looks up each view by id on every bind.
     */
    override fun findViews(itemView: View) {
    }
}
