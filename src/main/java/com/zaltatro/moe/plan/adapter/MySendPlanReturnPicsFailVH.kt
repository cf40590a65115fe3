/*
 * Shows a failed-upload row for one PlanWorkEntity: a single sentence with the entity's wishTitle
 * filled into the %s slot, and no click handling.
 */
package com.zaltatro.moe.plan.adapter

import android.view.View
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.plan.entity.PlanWorkEntity

class MySendPlanReturnPicsFailVH(itemView: View, path: SourcePath)
    : TempletBaseVH<PlanWorkEntity>(itemView, path) {

    override fun bindItem(position: Int) {
        itemView.findViewById<TextView>(R.id.refuse_reason_tv)
                .text = String.format("你发起的心愿募集《%s》 因超时未上传返图失败了", data.wishTitle)
    }

    override fun initViews() {
    }

    override fun findViews(view: View?) {
    }
}
