/*
 * Binds one MyJoinPickInfoEntity row that shows the return-image time and offers two actions, both
 * keyed by the entity's train_id. initViews wires the click handlers once. The handlers read data
 * when clicked rather than when wired, so each click uses the item bound at that moment. bindItem
 * only fills the time text.
 */
package com.zaltatro.moe.plan.adapter

import android.arch.lifecycle.LifecycleOwner
import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.plan.entity.MyJoinPickInfoEntity
import com.zaltatro.moe.plan.ui.PlanPickDetailActivity
import com.zaltatro.moe.widget.BoldTextView

class MySendPlanRaiseSuccessVH(private val activity: FragmentActivity?,
                               itemView: View, path: SourcePath, private val owner: LifecycleOwner)
    : TempletBaseVH<MyJoinPickInfoEntity>(itemView, path) {

    override fun initViews() {
        itemView.findViewById<TextView>(R.id.before_pick_tv)
                .setOnClickListener {
                    // Opens the pick detail screen for this item, passing a fixed source label
                    // string.
                    PlanPickDetailActivity.toStartActivity(it.context,
                            data.train_id, "我发起的企划_心愿募集")
                }

        itemView.findViewById<LinearLayout>(R.id.upload_work_btn)
                .setOnClickListener {
                    // The stat is sent before the null check on activity, so the click is recorded
                    // even when no screen opens.
                    StatsReporter.trackXxidClick20075(data.train_id)
                    activity?.also { activity ->
                       AppNavigator.pickPlanReturnPics(
                               activity, data.train_id,
                               getStringRes(R.string.return_pic_choose_img_tips),
                               "我发起的企划_心愿募集"
                       )
                    }
                }
    }

    override fun findViews(view: View?) {
    }

    override fun bindItem(position: Int) {
        // Set on every bind because the holder's views are reused for other items.
        itemView.findViewById<BoldTextView>(R.id.doing_time_tv).text = data.returnImgTimeSend
    }
}
