package com.zaltatro.moe.plan.adapter

import android.arch.lifecycle.LifecycleOwner
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.widget.BoldTextView

/**
 * Row for a failed fundraiser. It keeps the base amounts and progress, then changes the status
 * text, shows a fail icon and swaps in another progress drawable. Because holders are reused only
 * within their view type, these changes stay off doing and checking rows.
 */
class MySendPlanRaiseFailVH(itemView: View, path: SourcePath, private val lifecycleOwner: LifecycleOwner) : MySendPlanRaiseBaseVH(itemView, path) {
    override fun bindItem(position: Int) {
        super.bindItem(position)
        itemView.findViewById<BoldTextView>(R.id.doing_tv).setText("募集失败")
        itemView.findViewById<ImageView>(R.id.send_plan_fail_icon).setVisible()
        itemView.findViewById<ProgressBar>(R.id.progress_bar).progressDrawable = context.resources.getDrawable(R.drawable.send_paln_raise_progress_color_horizontal)
    }

    override fun findViews(view: View) {

    }

}
