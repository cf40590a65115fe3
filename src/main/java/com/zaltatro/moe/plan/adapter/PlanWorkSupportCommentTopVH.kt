/*
 * Header row of the support comment list. It shows the count from the PlanWorkCommentParams it
 * holds and an integer form of the score, each followed by a fixed suffix. initViews and findViews
 * do nothing, so bindItem looks both TextViews up again on every bind. The data it reads is
 * supplied by the adapter through bindData.
 */
package com.zaltatro.moe.plan.adapter

import android.view.View
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.plan.entity.PlanWorkCommentParams

class PlanWorkSupportCommentTopVH(view: View, path: SourcePath) :
        TempletBaseVH<PlanWorkCommentParams>(view, path) {
    override fun initViews() {}

    override fun bindItem(pos: Int) {
        val minYouPingJiaTv = itemView.findViewById<TextView>(R.id.support_comment_count_tv)
        minYouPingJiaTv.text = "${data.supportCommentCount}条评价"
        val haoPingTv = itemView.findViewById<TextView>(R.id.support_comment_score_tv)
        haoPingTv.text = "${data.supportCommentScore.toInt()}%好评"
    }

    override fun findViews(view: View) {

    }
}
