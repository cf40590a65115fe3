/*
 * Binds a list of plans into a horizontal nested list on the detail screen. It opens the plan list
 * page with the same source label either when the elastic scroll view is released or when the
 * see-all text is tapped.
 */
package com.zaltatro.moe.plan.adapter

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup

import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.adapter.OnItemClickListener
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.plan.entity.PlanEntity
import com.zaltatro.moe.self.adapter.HomePlanAdapter
import kotlinx.android.synthetic.main.item_plan_detail_rec.view.*

class PlanPickDetailRecVH(itemView: View, sourcePath: SourcePath) : TempletBaseVH<List<PlanEntity>>(itemView, sourcePath) {

    private var recAdapter: HomePlanAdapter? = null

    override fun initViews() {
        itemView.elasticity_scrollview.setOnReleaseListener {
            AppNavigator.openPlanInsidePageDefault(context, "详情推荐")
        }

        itemView.get_all_tv.setOnClickListener {
            StatsReporter.trackClick20036()
            AppNavigator.openPlanInsidePageDefault(it.context, "详情推荐")
        }
    }

    override fun bindItem(position: Int) {
        // The inner adapter, its click listener and the layout manager are set up on the first
        // bind only; each later bind just swaps in the new data with replaceAll.
        if (recAdapter == null) {
            recAdapter = HomePlanAdapter()
            recAdapter?.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(parent: ViewGroup, view: View, position: Int, id: Long) {

                    // Looks up the plan at the tapped position in the inner adapter, then reports
                    // the click and opens that plan.
                    val entity = recAdapter?.getItem(position)

                    entity?.run {
                        StatsReporter.trackXxidClick20035(entity.trainId.toString())
                        AppNavigator.openPlanInsidePage(context, entity, "详情推荐")
                    }
                }
            })

            itemView.plan_rec_rv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            itemView.plan_rec_rv.adapter = recAdapter
        }
        recAdapter?.replaceAll(data)
    }

    override fun findViews(view: View?) {

    }
}
