/*
 * Paged list of work pictures from plans the user joined, built on the TDataListFragment template.
 * The base class asks for pages through requestPageData, which calls PlanWorkLoader, and the rows
 * in the shared dataList are shown by JoinPlanWorkAdapter. onEventMainThread reacts to a
 * SendPlanPicEvent by marking the matching work as scored and refreshing the list. An exposure
 * event is reported on each view creation.
 */
package com.zaltatro.moe.plan.ui

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.template.list.JsonListLoader
import com.jalratia.wsing.template.list.TDataListFragment
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.community.entity.SendPlanPicEvent
import com.zaltatro.moe.plan.adapter.JoinPlanWorkAdapter
import com.zaltatro.moe.plan.entity.PlanWorkEntity
import com.zaltatro.moe.plan.logic.PlanWorkLoader

/**
 * 我参与的企划-作品图集
 */
class JoinPlanWorkFragment : TDataListFragment<PlanWorkLoader, PlanWorkEntity, RecyclerView.Adapter<*>>() {

    /**
     * Both factories return a PlanWorkLoader, and requestPageData casts listLoader to that type.
     */
    override fun createLogic(): BaseLogic {
        return createWorkLogic()
    }

    override fun newLogic(): PlanWorkLoader {
        return createWorkLogic()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The source comes from the static field on MyJoinPlanActivity, which is empty until that
        // activity stores an FO extra.
        StatsReporter.trackFoExposure20101(MyJoinPlanActivity.getSource())
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * The fixed first argument is 10, and the requested page is pageIndex plus one; for example,
     * pageIndex 2 asks for page 3.
     */
    override fun requestPageData() {
        (listLoader as PlanWorkLoader).loadWorks(10, pageIndex + 1, pageSize)
    }

    override fun createAdapter(): RecyclerView.Adapter<*> {
        return createWorkAdapter()
    }

    override fun bindViews(view: View?) {
        super.bindViews(view)
        view?.let { it.findViewById<View>(R.id.moe_tips_root_layout).background = null }
    }

    protected fun createWorkLogic(): PlanWorkLoader {
        return PlanWorkLoader(tag, this)
    }

    /**
     * onEventMainThread casts the adapter to this concrete type, so both places must change
     * together.
     */
    protected fun createWorkAdapter(): JoinPlanWorkAdapter {
        return JoinPlanWorkAdapter(this, dataList)
    }

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_my_join_plan
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A null event, or any action other than 2, leaves the list unchanged.
     */
    fun onEventMainThread(event: SendPlanPicEvent?) {
        event?.let {
            if (it.action == 2) {
                // 标记对应作品已评分
                dataList.forEach { entity ->
                    if (TextUtils.equals(entity.train_id, event.trainId)) {
                        // The entity is changed in place inside dataList, so the adapter refresh
                        // is enough to show the new state.
                        entity.is_score = 1
                        (adapter as JoinPlanWorkAdapter).notifyDataSetChanged()
                        // Leaving the let block ends the forEach, so only the first work whose
                        // train_id matches is marked and the list is refreshed once.
                        return@let
                    }
                }
            }
        }
    }

    companion object
}
