/*
 * Shows a row for a PlanWorkEntity still under review: unit price, total price, title and the
 * first work image. findViews puts a listener on the view passed in, and tapping the row only
 * shows a toast with a review message. bindItem refreshes the texts for each bound item.
 */
package com.zaltatro.moe.plan.adapter

import android.view.View
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.plan.entity.PlanWorkEntity
import com.zaltatro.moe.widget.BoldTextView
import com.zaltatro.moe.widget.FrescoDraweeView
import com.zaltatro.moe.common.kotlin.showToast

class MySendReturnPicsCheckingVH(itemView: View, path: SourcePath)
    : TempletBaseVH<PlanWorkEntity>(itemView, path) {

    override fun initViews() {
    }

    override fun findViews(view: View?) {
        view?.setOnClickListener {
            getContext().resources.getString(
                R.string.return_pic_checking_tips
            ).showToast()
        }
    }

    override fun bindItem(position: Int) {
        itemView.findViewById<TextView>(R.id.single_price_tv).text = String.format("单价:%s", data.getRightSinglePrice())
        itemView.findViewById<TextView>(R.id.total_price_tv).text =
            String.format("总价:%s", data.getRightFullPrice())
        itemView.findViewById<BoldTextView>(R.id.plan_title).text = data.title
        // A null or empty image list gives an empty URL rather than an exception.
        itemView.findViewById<FrescoDraweeView>(R.id.plan_pic).setImageURIWithIntrinsicSize(
            (data?.workImgList?.getOrNull(0)?.url ?: "")
        )
    }
}
