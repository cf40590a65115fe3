/*
 * Shows a row for a PlanWorkEntity in progress: prices, title, creation date, earned amount, buyer
 * count and first image. findViews makes the whole row record a click stat and then open the wish
 * photo detail screen. The listener reads data when tapped, so it follows the item currently
 * bound.
 */
package com.zaltatro.moe.plan.adapter

import android.view.View
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.base.utils.TimeUtils
import com.zaltatro.moe.plan.entity.PlanWorkEntity
import com.zaltatro.moe.widget.BoldTextView
import com.zaltatro.moe.widget.FrescoDraweeView

class MySendReturnPicsDoingVH(itemView: View, path: SourcePath)
    : TempletBaseVH<PlanWorkEntity>(itemView, path) {

    override fun initViews() {
    }

    override fun findViews(view: View?) {
        view?.setOnClickListener {
            StatsReporter.trackXxidClick20098(data.train_id)
            AppNavigator.openWishPhotoDetail(
                it.context,
                data.train_id,
                "我发起的企划_作品返图"
            )
        }
    }

    override fun bindItem(position: Int) {
        itemView.findViewById<TextView>(R.id.single_price_tv).text = String.format(
            "单价:%s",
            data.getRightSinglePrice()
        )
        itemView.findViewById<TextView>(R.id.total_price_tv).text = String.format(
            "总价:%s",
            data.getRightFullPrice()
        )
        itemView.findViewById<BoldTextView>(R.id.plan_title).text = data.title
        itemView.findViewById<BoldTextView>(R.id.time_tv).text =
                TimeUtils.formatDate(data.createAt)
        // The %s format turns whatever rightEarnMacar returns into a String, since text needs a
        // CharSequence.
        itemView.findViewById<TextView>(R.id.get_maka_num_tv)
                .text = String.format("%s", data.rightEarnMacar())
        itemView.findViewById<TextView>(R.id.support_person_num_tv)
                .text = String.format("%s", data.buy_cnt)

        // Uses the first image URL, or an empty string when the list is null or empty.
        itemView.findViewById<FrescoDraweeView>(R.id.plan_pic).setImageURIWithIntrinsicSize(
            (data?.workImgList?.getOrNull(0)?.url ?: "")
        )
    }
}
