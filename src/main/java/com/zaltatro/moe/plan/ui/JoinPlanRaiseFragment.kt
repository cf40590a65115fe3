/*
 * Paged list of wish-raising plans the user joined, built on the TDataListFragment template. The
 * base class drives paging through requestPageData, and this class forwards each request to its
 * MyJoinPickLoader. Results land in the shared dataList, which MyJoiPlanRaiseAdapter renders. An
 * exposure event tagged with the activity's source is reported each time the view is created.
 */
package com.zaltatro.moe.plan.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.template.list.JsonListLoader
import com.jalratia.wsing.template.list.TDataListFragment
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.plan.adapter.MyJoiPlanRaiseAdapter
import com.zaltatro.moe.plan.entity.MyJoinPickInfoEntity
import com.zaltatro.moe.plan.logic.MyJoinPickLoader

/**
 * 我参与的企划-心愿募集
 */
class JoinPlanRaiseFragment : TDataListFragment<MyJoinPickLoader, MyJoinPickInfoEntity, RecyclerView.Adapter<*>>() {

    /**
     * Both factories return a MyJoinPickLoader, and the cast in requestPageData depends on that.
     */
    override fun createLogic(): BaseLogic {
        return createRaiseLogic()
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(MyApplication.getContext())
    }

    override fun newLogic(): MyJoinPickLoader {
        return createRaiseLogic()
    }

    /**
     * The first argument is passed as the fixed value 3. The page number sent is one past
     * pageIndex, so pageIndex 0 requests page 1.
     */
    override fun requestPageData() {
        (listLoader as MyJoinPickLoader).loadPicks(3, pageIndex + 1, pageSize)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The source is the static value on MyJoinPlanActivity, so it is an empty string when that
        // activity never received an FO extra.
        StatsReporter.trackFoExposure20078(MyJoinPlanActivity.getSource())
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * The tips layout must exist in the layout returned by getRootLayoutId, because the result of
     * findViewById is used without a null check.
     */
    override fun bindViews(view: View?) {
        super.bindViews(view)
        view?.let { it.findViewById<View>(R.id.moe_tips_root_layout).background = null }
    }

    override fun createAdapter(): RecyclerView.Adapter<*> {
        return createRaiseAdapter()
    }

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_my_join_plan
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    protected fun createRaiseLogic(): MyJoinPickLoader {
        return MyJoinPickLoader(tag, this)
    }

    /**
     * The adapter gets the same dataList object that the base class fills, so loaded pages show up
     * once the adapter is notified.
     */
    protected fun createRaiseAdapter(): MyJoiPlanRaiseAdapter {
        return MyJoiPlanRaiseAdapter(this, dataList)
    }
}
