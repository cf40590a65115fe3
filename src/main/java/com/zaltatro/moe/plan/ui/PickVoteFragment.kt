/*
 * Shows the pick vote list as a paged, vertically scrolling list. The TDataListFragment base
 * drives loading and display, and this subclass supplies the MyJoinPickLoader, a
 * MyJoiPickVoteAdapter over the base's dataList and a LinearLayoutManager, then asks the loader
 * for each page.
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
import com.zaltatro.moe.plan.adapter.MyJoiPickVoteAdapter
import com.zaltatro.moe.plan.entity.MyJoinPickInfoEntity
import com.zaltatro.moe.plan.logic.MyJoinPickLoader

/*
 *  pick vote fragment
 */
class PickVoteFragment : TDataListFragment<MyJoinPickLoader, MyJoinPickInfoEntity, MyJoiPickVoteAdapter>() {

    override fun createLogic(): BaseLogic {
        return createPickLoader()
    }

    /**
     * Both createLogic and newLogic build a new loader through createPickLoader, so each hook gets
     * its own instance tagged with this fragment's tag.
     */
    override fun newLogic(): MyJoinPickLoader {
        return createPickLoader()
    }

    override fun createAdapter(): MyJoiPickVoteAdapter {
        return MyJoiPickVoteAdapter(this, dataList)
    }

    protected fun createPickLoader(): MyJoinPickLoader {
        return MyJoinPickLoader(tag, this)
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(MyApplication.getContext())
    }

    /**
     * pageIndex is raised by one before the request, so a pageIndex of 0 asks for page 1 of
     * pageSize items; the leading 1 is passed unchanged on every call.
     */
    override fun requestPageData() {
        (listLoader as MyJoinPickLoader).loadPicks(1, pageIndex + 1, pageSize)
    }

    override fun bindViews(view: View?) {
        super.bindViews(view)
        if (view != null) {
            // Runs after super.bindViews has bound the views, and removes the background of the
            // tips root layout.
            view.findViewById<View>(R.id.moe_tips_root_layout).background = null
        }
    }


    override fun getRootLayoutId(): Int {
        return R.layout.fragment_my_join_plan
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Records an exposure event with the source reported by MyJoinPlanActivity each time the
        // view is created, before the base class builds it.
        StatsReporter.trackFoExposure20023(MyJoinPlanActivity.getSource())
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
