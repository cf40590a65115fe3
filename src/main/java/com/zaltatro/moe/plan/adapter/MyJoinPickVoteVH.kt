/*
 * Renders one entry in the list of vote plans the user joined, from a MyJoinPickInfoEntity.
 * bindItem fills in the time, the vote tally, the status texts and the author. initViews wires the
 * click targets, which read the bound data only when tapped. The whole row and the continue button
 * both open the plan detail screen, each reporting its own stats event, and the avatar opens the
 * author's visitor page. Status 2 counts as voting ended and hides the continue button; every
 * other status shows it.
 */
package com.zaltatro.moe.plan.adapter

import android.view.View
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.base.utils.TimeUtils
import com.zaltatro.moe.common.kotlin.setGone
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.me.ui.MoeVisitorActivity
import com.zaltatro.moe.plan.entity.MyJoinPickInfoEntity
import com.zaltatro.moe.plan.ui.PlanPickDetailActivity
import com.zaltatro.moe.widget.FrescoDraweeView

/**
 * 我参与的企划-投票企划-Item
 */
class MyJoinPickVoteVH(itemView: View, path: SourcePath) :
    TempletBaseVH<MyJoinPickInfoEntity>(itemView, path) {
    override fun findViews(view: View) {

    }

    override fun initViews() {
        // These listeners are set once, but each lambda reads `data` when it fires, so a tap
        // always acts on the item bound most recently.
        itemView.findViewById<TextView>(R.id.tv_status_continue).setOnClickListener {
            StatsReporter.trackXxidClick20025(data.train_id)
            PlanPickDetailActivity.toStartActivity(it.context, data.train_id, "我参与的企划")
        }
        itemView.findViewById<FrescoDraweeView>(R.id.pick_head_iv).setOnClickListener {
            MoeVisitorActivity.startActivity(it.context, data.user_id)
        }
        itemView.setOnClickListener {
            StatsReporter.trackXxidClick20024(data.train_id)
            PlanPickDetailActivity.toStartActivity(it.context, data.train_id, "我参与的企划")
        }
    }

    override fun bindItem(position: Int) {
        itemView.findViewById<TextView>(R.id.time_tv).text = " ${TimeUtils.formatDate(data.create_time)}"
        // Builds the tally. For example, topic1=3 and topic2=0 gives "你投了A:3票", while 3 and 2
        // gives "你投了A:3票  B:2票". If both are 0, only the "你投了" prefix remains.
        val sb = StringBuilder()
        sb.append("你投了")
        if (data.vote_topic1_poll > 0) {
            sb.append("A:${data.vote_topic1_poll}票")
            // The two-space separator is added only when both counts are positive, so a lone B
            // count has no leading gap.
            if (data.vote_topic2_poll > 0) {
                sb.append("  ")
            }
        }
        if (data.vote_topic2_poll > 0) {
            sb.append("B:${data.vote_topic2_poll}票")
        }

        itemView.findViewById<TextView>(R.id.vote_tv).text = sb.toString()
        // Each branch sets both status texts and both visibilities. A reused row therefore never
        // keeps the state of the other branch.
        if (data.status == 2) {
            itemView.findViewById<TextView>(R.id.tv_status_tv).text = "投票已结束"
            itemView.findViewById<TextView>(R.id.status_tv).text = "还没发起拍摄众筹"
            itemView.findViewById<TextView>(R.id.tv_status_continue).setGone()
            itemView.findViewById<TextView>(R.id.tv_status_tv).setVisible()
        } else {
            itemView.findViewById<TextView>(R.id.tv_status_tv).text = ""
            itemView.findViewById<TextView>(R.id.status_tv).text = "发起的投票"
            itemView.findViewById<TextView>(R.id.tv_status_continue).setVisible()
            itemView.findViewById<TextView>(R.id.tv_status_tv).setGone()
        }
        itemView.findViewById<TextView>(R.id.name_tv).text = data.user.nickname
        itemView.findViewById<FrescoDraweeView>(R.id.pick_head_iv).setCustomImgUrl(data.user.avatar)
    }

}
