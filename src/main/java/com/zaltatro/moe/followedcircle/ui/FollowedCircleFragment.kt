/*
 * Shows the Plates a user follows as a single list with no paging. newInstance stores the user id
 * and source type in arguments. createLogic reads them and builds a PlateListLoader that calls
 * back into this fragment. createAdapter binds FollowedCircleAdapter to the shared dataList, and
 * requestPageData calls listLoader.load. onDataLoaded sets the footer to NO_MORE, and source type
 * 2 turns off pull-to-refresh. An InfoDetailHolder event reloads the list through onRefresh.
 */
package com.zaltatro.moe.followedcircle.ui

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.template.list.JsonListLoader
import com.jalratia.wsing.template.list.TDataListFragment
import com.zaltatro.moe.R
import com.zaltatro.moe.community.entity.Plate
import com.zaltatro.moe.community.event.InfoDetailHolder
import com.zaltatro.moe.followedcircle.adapter.FollowedCircleAdapter
import com.zaltatro.moe.followedcircle.data.PlateListLoader
import com.zaltatro.moe.me.ui.ListContainer
import com.zaltatro.moe.utils.AppConstants
import com.zaltatro.moe.widget.zoom.ZoomLayout
import com.linfaxin.recyclerview.headfoot.LoadMoreView

class FollowedCircleFragment : TDataListFragment<PlateListLoader, Plate, FollowedCircleAdapter>(), ListContainer, ZoomLayout.ZoomCallback {
    /**
     * Set only in createLogic and read in bindViews, so it stays 0 unless createLogic runs first.
     */
    private var sourceType: Int? = 0

    companion object {
        @JvmStatic
        fun newInstance(userId: String, from: Int): FollowedCircleFragment {
            val followedCircleFragment = FollowedCircleFragment()
            val data = Bundle()
            // This key must match the one createLogic reads.
            data.putString("Key_UserId", userId)
            data.putInt(AppConstants.FROM_KEY, from)
            followedCircleFragment.arguments = data
            return followedCircleFragment
        }
    }

    /**
     * newLogic calls createLogic, so the list loader and the fragment logic are two separate
     * loader instances.
     */
    override fun newLogic(): PlateListLoader {
        return createLogic()
    }

    override fun getScrollableView(): View? {
        return getRecyclerView()
    }

    override fun reloadData() {
        onRefresh()
    }

    fun getRecyclerView(): RecyclerView {
        return listView.recyclerView
    }


    override fun createLogic(): PlateListLoader {
        // Without FROM_KEY it defaults to 2; if there are no arguments at all, it becomes null.
        sourceType = arguments?.getInt(AppConstants.FROM_KEY, 2)
        return PlateListLoader(arguments?.getString("Key_UserId"),
                tag, this)
    }

    override fun bindViews(view: View?) {
        super.bindViews(view)
        // source type 2: no pull-to-refresh, tips aligned to the top
        if (sourceType != null && sourceType == 2) {
            listView.setRefreshView(null)
            listView.setCanOverTop(false)
            emptyTipsHelper?.alignTipsTop()
        }
    }


    override fun onDataLoaded(list: ArrayList<Plate>?) {
        // the whole list comes in one load, so there is never more to fetch
        if (listView.loadMoreView != null) {
            listView.loadMoreView.state = LoadMoreView.STATE.NO_MORE
        }
    }

    override fun createLayoutManager(): LinearLayoutManager {
        return LinearLayoutManager(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun requestPageData() {
        listLoader.load()
    }

    override fun createAdapter(): FollowedCircleAdapter {
        // The fragment itself is passed as the source path.
        return FollowedCircleAdapter(this, dataList)
    }

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_followed_circle
    }

    fun onEventMainThread(event: InfoDetailHolder) {
        // The event's contents are not read; any InfoDetailHolder event triggers a full reload.
        reloadData()
    }

    override fun isLoadMoreEnabled(): Boolean {
        // Together with onDataLoaded setting NO_MORE, this keeps the list to one page.
        return false
    }
}
