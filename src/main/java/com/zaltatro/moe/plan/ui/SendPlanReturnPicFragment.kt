/*
 * Pages PlanWorkEntity items into a list shown by MySendPlanReturnPicAdapter. Unlike the two
 * sibling fragments, it does not fetch pages through its logic object. Instead, requestPageData
 * runs PlanWorkListUseCase over a Retrofit PlanApi service and hands the result to a
 * ResultSubscriber that holds this fragment and workCache. A SendPlanPicEvent with action 1
 * reloads the list.
 */
package com.zaltatro.moe.plan.ui

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.template.list.BaseTDataListFragment
import com.jalratia.wsing.template.list.JsonListLoader
import com.zaltatro.moe.ListJsonParser
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.helper.PlanDataMapper
import com.zaltatro.moe.common.helper.ResultSubscriber
import com.zaltatro.moe.community.entity.SendPlanPicEvent
import com.zaltatro.moe.plan.adapter.MySendPlanReturnPicAdapter
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.entity.ListResult
import com.zaltatro.moe.plan.entity.PlanWorkEntity
import com.zaltatro.moe.plan.logic.PlanWorkListUseCase

/**
 * 发起应援：返图页面
 */
class SendPlanReturnPicFragment : BaseTDataListFragment<ListJsonParser, PlanWorkEntity, RecyclerView.Adapter<*>>(){
    private var viewCache: android.util.SparseArray<*>? = null
    override fun createLogic(): BaseLogic {
        return createPresenter()
    }

    override fun newLogic(): ListJsonParser {
        return createPresenter()
    }

    protected fun createPresenter(): ListJsonParser {
        return ListJsonParser(tag, this)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        StatsReporter.trackFoExposure20097(MyJoinPlanActivity.getSource())
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun bindViews(root: View?) {
        super.bindViews(root)
        val emptyLayout = root?.findViewById<View>(com.zaltatro.moe.R.id.moe_tips_root_layout)
        emptyLayout?.setBackground(null)
    }

    /**
     * Created on the first page request and reused for every later one, so the API service is
     * built once per fragment instance.
     */
    private val sendPlanUseCase: PlanWorkListUseCase by lazy {
        PlanWorkListUseCase(RetrofitApiClient.getInstance().createService(PlanApi::class.java))
    }

    /**
     * One mapper per fragment, passed to every subscriber that requestPageData creates.
     */
    private val workCache: PlanDataMapper<PlanWorkEntity, ListResult<PlanWorkEntity>> = PlanDataMapper()

    override fun requestPageData() {
        // Page numbers start one above pageIndex, so pageIndex 0 asks for page 1. The last value
        // is 3, where the sibling fragments pass 1 and 2.
        val params = PlanWorkListUseCase.PageParams(pageIndex + 1, pageSize,3)
        sendPlanUseCase.execute(ResultSubscriber(this, workCache), params)
    }

    override fun createAdapter(): RecyclerView.Adapter<*> {
        return MySendPlanReturnPicAdapter(this, dataList)
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    fun onEventMainThread(event: SendPlanPicEvent) {
        if (event.action == 1) {
            // For the same action SendPlanRaiseFragment removes one entry, but this list reloads
            // through the base class's onRefresh.
            onRefresh()
        }
    }

    override fun getRootLayoutId(): Int = R.layout.fragment_send_plan_return_pics


    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    }
