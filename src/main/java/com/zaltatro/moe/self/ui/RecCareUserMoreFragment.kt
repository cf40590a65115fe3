/*
 * Shows a paged list of recommended users to follow. requestPageData calls userApi.followRecommend
 * in a coroutine on a main-thread scope tied to the fragment's lifecycle. The result goes to
 * ApiResult.dispatchCallback together with this fragment. When a FollowEvent arrives,
 * onEventMainThread updates the follow flag on the matching row and redraws the list.
 */
package com.zaltatro.moe.self.ui

import android.support.v7.widget.RecyclerView
import android.text.TextUtils

import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.template.list.JsonListLoader
import com.jalratia.wsing.template.list.TDataListFragment
import com.zaltatro.common.coroutines.ApiResult
import com.zaltatro.common.coroutines.bindLifecycle
import com.zaltatro.common.coroutines.runSuspendCatching
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.ListTracker
import com.zaltatro.moe.common.createService
import com.zaltatro.moe.community.event.FollowEvent
import com.zaltatro.moe.me.api.UserApi
import com.zaltatro.moe.self.adapter.RecCareUserMoreAdapter
import com.zaltatro.moe.self.entity.RecommendCareUserEntity
import com.zaltatro.moe.self.feed.RecommendCareUserList

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class RecCareUserMoreFragment : TDataListFragment<RecommendCareUserList, RecommendCareUserEntity, RecCareUserMoreAdapter>() {

    /**
     * Coroutines start on the main thread, and each launch in requestPageData is bound to the
     * fragment lifecycle through bindLifecycle.
     */
    private val scope = MainScope()

    /**
     * The service is created on first use, which is the first page request.
     */
    private val userApi: UserApi by lazy {
        createService(UserApi::class.java)
    }

    override fun createLogic(): BaseLogic? {
        // createLogic and newLogic each build a separate RecommendCareUserList.
        return createPresenter()
    }

    protected fun createPresenter(): RecommendCareUserList {
        return RecommendCareUserList(tag, this)
    }

    override fun newLogic(): RecommendCareUserList? {
        return createPresenter()
    }

    override fun createAdapter(): RecCareUserMoreAdapter? {
        return buildAdapter()
    }

    override fun getRootLayoutId(): Int {
        // The exposure is tracked each time the base class asks for the layout id, not once per
        // data load.
        ListTracker.trackExposure20177()
        return R.layout.fragment_data_list
    }

    protected fun buildAdapter() = RecCareUserMoreAdapter(this, dataList)

    override fun requestPageData() {
        scope.launch {
            val result = runSuspendCatching {
                // The page sent is one above pageIndex, so pageIndex 0 requests page 1.
                userApi.followRecommend(pageIndex + 1, pageSize)
            }
            // The returned object is cast to a nullable list, so a null result is passed on as
            // null.
            ApiResult.dispatchCallback(result.getReturnObject() as List<RecommendCareUserEntity>?, result.toUIGeter(), this@RecCareUserMoreFragment)
        }.bindLifecycle(lifecycle)
    }

    fun onEventMainThread(event: FollowEvent) {
        // Returns without change if no adapter has been created yet.
        val adapter = adapter as RecCareUserMoreAdapter? ?: return
        val data = adapter.getData()
        // TextUtils.equals counts two nulls as equal, and only the first user with a matching id
        // is updated; with no match nothing is redrawn.
        data.find { user ->
            TextUtils.equals(user.id, event.userId)
        }?.let {
            it.isCare = event.followState
            adapter.notifyDataSetChanged()
        }
    }
}
