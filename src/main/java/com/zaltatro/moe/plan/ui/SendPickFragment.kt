/*
 * Shows a vertical list of MyJoinPickInfoEntity items through MyJoinPickLoader and
 * MySendPickVoteAdapter, with TDataListFragment driving the paging. The base class gets the loader
 * from the logic hooks and calls requestPageData for each page. The dataList it fills is the same
 * list the adapter reads. Each time the view is created, an exposure statistic is recorded first.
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
import com.zaltatro.moe.plan.adapter.MySendPickVoteAdapter
import com.zaltatro.moe.plan.entity.MyJoinPickInfoEntity
import com.zaltatro.moe.plan.logic.MyJoinPickLoader

/**
 * 发起应援：投票页面
 */
class SendPickFragment : TDataListFragment<MyJoinPickLoader, MyJoinPickInfoEntity, RecyclerView.Adapter<*>>(){
    private var viewCache: android.util.SparseArray<*>? = null

    /**
     * Both logic hooks return a new MyJoinPickLoader. requestPageData casts listLoader to that type, so
     * newLogic must keep returning one.
     */
    override fun createLogic(): BaseLogic {
        return createPresenter()
    }

    override fun newLogic(): MyJoinPickLoader {
        return createPresenter()
    }

    protected fun createPresenter(): MyJoinPickLoader {
        return MyJoinPickLoader(tag, this)
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        // Built on the application context, so the layout manager holds no reference to the
        // hosting activity.
        return LinearLayoutManager(MyApplication.getContext())
    }

    override fun requestPageData() {
        val presenter = listLoader as MyJoinPickLoader
        // Asks for page pageIndex + 1, so pageIndex 0 requests page 1; SendPlanRaiseFragment makes
        // the same call with 2 instead of 1 as the last argument.
        presenter.reloadPicks(pageIndex + 1, pageSize, 1)
    }

    override fun bindViews(root: View?) {
        super.bindViews(root)
        // If the root has no such view, findViewById gives null and the safe calls skip the
        // background change.
        val emptyLayout = root?.findViewById<View>(R.id.moe_tips_root_layout)
        emptyLayout?.setBackground(null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Runs before super builds the view, so it fires on every view creation, including a
        // rebuild after onDestroyView.
        StatsReporter.trackFoExposure20019(MyJoinPlanActivity.getSource())
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun createAdapter(): RecyclerView.Adapter<*> {
        // The adapter shares dataList with the base class, so it shows loaded pages once it is
        // notified.
        return MySendPickVoteAdapter(this, dataList, this)
    }

    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun getRootLayoutId(): Int = R.layout.fragment_my_join_plan

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
