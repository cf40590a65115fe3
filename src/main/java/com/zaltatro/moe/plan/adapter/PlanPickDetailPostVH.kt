/*
 * Extends the vote row with a finished look once the plan's status is 2 or more, and with a review
 * label when the status is 0. Any other status keeps what the parent's bindItem set.
 */
package com.zaltatro.moe.plan.adapter

import android.view.View

import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.common.kotlin.setInvisible
import com.zaltatro.moe.common.kotlin.setVisible
import kotlinx.android.synthetic.main.item_plan_vote_detail.view.*

class PlanPickDetailPostVH(view: View, sourcePath: SourcePath) : PlanVoteViewHolder(view, sourcePath) {

    override fun bindItem(position: Int) {
        super.bindItem(position)
        // On a finished vote, side B's win icon shows unless voteResult is 1 or 3, in which case
        // side A's shows instead. The progress bars and the vs icon switch to their end drawables,
        // and both pick buttons are disabled so they no longer respond to taps.
        if (data.status >= 2) {
            if (data.voteResult != 3 && data.voteResult != 1)
                itemView.b_win_icon.setVisible()
            else itemView.a_win_icon.setVisible()
            itemView.pv_plan_vote.progressAView.background = context.resources.getDrawable(R.drawable.bg_plan_progress_end_a)
            itemView.pv_plan_vote.progressBView.background = context.resources.getDrawable(R.drawable.bg_plan_progress_end_b)
            itemView.pv_plan_vote.iconView.setInvisible()
            itemView.pv_plan_vote.vsIconView.setImageResource(R.drawable.moe_plan_pick_end_vs_icon)
            itemView.iv_plan_vote_topic1_pick.setImageResource(R.drawable.ic_plan_vote_pick_a_end)
            itemView.iv_plan_vote_topic2_pick.setImageResource(R.drawable.ic_plan_vote_pick_b_end)

            itemView.iv_plan_vote_topic1_pick.isEnabled = false
            itemView.iv_plan_vote_topic2_pick.isEnabled = false

            itemView.tv_plan_vote_time.text = "投票已结束"
        } else if (data.status == 0) {
            itemView.tv_plan_vote_time.text = "审核中"
            itemView.tv_plan_vote_time.setCompoundDrawablesRelativeWithIntrinsicBounds(context.resources.getDrawable(R.drawable.plan_detail_reviewing_icon), null, null, null)
            itemView.tv_plan_vote_time.setTextColor(context.resources.getColor(R.color.b_color_c8))
        }
    }
}
