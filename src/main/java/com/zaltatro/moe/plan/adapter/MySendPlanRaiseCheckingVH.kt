/*
 * Row for an entry under review. It reuses the base binding, then forces the current amount,
 * progress and percentage to zero, changes the status text and shows checking_tv.
 */
package com.zaltatro.moe.plan.adapter

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.widget.BoldTextView

class MySendPlanRaiseCheckingVH(itemView: View, path: SourcePath) : MySendPlanRaiseBaseVH(itemView, path) {
    override fun bindItem(position: Int) {
        // super runs first so that the zeros set below replace the values the base computed from
        // cur_money.
        super.bindItem(position)
        itemView.findViewById<BoldTextView>(R.id.doing_tv).setText("募集审核中,请耐心等待")
        itemView.findViewById<BoldTextView>(R.id.now_price_num_tv).setText("￥0")
        itemView.findViewById<ProgressBar>(R.id.progress_bar).progress = 0
        itemView.findViewById<BoldTextView>(R.id.now_price_tips_tv).text = "已募集0%"
        // RecyclerView reuses a holder only for rows of the same view type, so this shown view
        // does not appear on doing or fail rows that share the layout.
        itemView.findViewById<TextView>(R.id.checking_tv).setVisible()
    }

    override fun findViews(view: View) {

    }
}
