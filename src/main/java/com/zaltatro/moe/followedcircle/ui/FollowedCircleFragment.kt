package com.zaltatro.moe.followedcircle.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.template.list.JsonListLoader
import com.jalratia.wsing.template.list.TDataListFragment
import com.zaltatro.moe.R
import com.zaltatro.moe.community.event.InfoDetailHolder
import com.zaltatro.moe.followedcircle.adapter.FollowedCircleAdapter
import com.zaltatro.moe.followedcircle.data.PlateListLoader
import com.zaltatro.moe.me.ui.ListContainer
import com.zaltatro.moe.utils.AppConstants
import com.zaltatro.moe.widget.zoom.ZoomLayout
import com.linfaxin.recyclerview.headfoot.LoadMoreView

class FollowedCircleFragment : TDataListFragment(), ListContainer, ZoomLayout.ZoomCallback {
    private var sourceType: Int? = 0

    companion object {
        @JvmStatic
        fun newInstance(userId: String, from: Int): FollowedCircleFragment {
            val followedCircleFragment = FollowedCircleFragment()
            val data = Bundle()
            data.putString("Key_UserId", userId)
            data.putInt(AppConstants.FROM_KEY, from)
            followedCircleFragment.arguments = data
            return followedCircleFragment
        }
    }

    override fun provideLayoutManager(): RecyclerView.LayoutManager {
        return createLayoutManager()
    }

    override fun provideAdapter(): RecyclerView.Adapter<*> {
        return createAdapter()
    }

    /**
     * provideLoader and provideLogic each call createLogic, so they get two separate loader
     * instances.
     */
    override fun provideLoader(): JsonListLoader<*> {
        return createLogic()
    }

    override fun provideLogic(): BaseLogic? {
        return createLogic()
    }

    override fun getScrollableView(): View? {
        return getRecyclerView()
    }

    override fun refresh() {
        reloadData()
    }

    fun getRecyclerView(): RecyclerView {
        return ptr_recycle_parent.recyclerView
    }


    protected fun createLogic(): PlateListLoader {
        // A missing key gives 2, but null arguments leave sourceType null.
        sourceType = arguments?.getInt(AppConstants.FROM_KEY, 2)
        return PlateListLoader(arguments?.getString("Key_UserId"),
                requestTag, this)
    }

    override fun setupViews() {
        // sourceType is assigned only in createLogic; if that has not run yet, it is still 0 and
        // this branch is skipped.
        super.setupViews()
        // source type 2: no pull-to-refresh, tips aligned to the top
        if (sourceType != null && sourceType == 2) {
            ptr_recycle_parent.setRefreshView(null)
            ptr_recycle_parent.setCanOverTop(false)
            emptyTipsHelper?.alignTipsTop()
        }
    }


    override fun onListLoaded(list: ArrayList<*>?) {
        // the whole list comes in one load, so there is never more to fetch
        if (ptr_recycle_parent.loadMoreView != null) {
            ptr_recycle_parent.loadMoreView.state = LoadMoreView.STATE.NO_MORE
        }
    }

    protected fun createLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun loadData() {
        // Always reloads the full list; nothing is paged.
        loader.load()
    }

    protected fun createAdapter(): FollowedCircleAdapter {
        return FollowedCircleAdapter(this, dataList)
    }

    override fun getLayoutId2(): Int {
        return R.layout.fragment_followed_circle
    }

    /**
     * Any InfoDetailHolder event triggers a full reload of the list.
     */
    fun onEventMainThread(event: InfoDetailHolder) {
        reloadData()
    }

    override fun isLoadMoreEnabled(): Boolean {
        return false
    }
}
