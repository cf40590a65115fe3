/*
 * Shows the recommended feed in a RecyclerView, using RecommendedFeedLogic as its list loader and
 * RecommendedCircleAdapter for rows. requestPageData asks for a fresh load when the base page
 * index is 0, and the header that the logic reports under CALLBACK_HEADER is handed to the
 * adapter. A divider skips the header row, and onEvent handlers push follow, delete, post and
 * wish-photo changes from other screens into the adapter. Collected wish-photo states gathered by
 * WishPhotoCollectTracker are applied on each resume and then cleared.
 */
package com.zaltatro.moe.district.ui

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.util.SimpleArrayMap
import android.support.v7.widget.RecyclerView
import android.view.View

import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.UIGeter
import com.jalratia.wsing.template.list.BaseTDataListFragment
import com.jalratia.wsing.template.list.JsonListLoader
import com.zaltatro.moe.R
import com.zaltatro.moe.common.FilterableDividerItemDecoration
import com.zaltatro.moe.community.entity.DeletePostEvent
import com.zaltatro.moe.community.event.FollowEvent
import com.zaltatro.moe.community.event.InfoDetailHolder
import com.zaltatro.moe.community.event.PostWithIndex
import com.zaltatro.moe.district.adapter.RecommendedCircleAdapter
import com.zaltatro.moe.district.adapter.RecommendPresenter
import com.zaltatro.moe.district.entity.FeedEntity
import com.zaltatro.moe.district.entity.HeaderFeedEntity
import com.zaltatro.moe.district.logic.RecommendedFeedLogic
import com.zaltatro.moe.plan.entity.WishPhotoDetailHolder
import com.zaltatro.moe.plan.util.WishPhotoCollectTracker

class RecommendedCircleFragment : BaseTDataListFragment<JsonListLoader<FeedEntity>, FeedEntity, RecyclerView.Adapter<*>>() {
    private lateinit var wishPhotoSyncHelper: WishPhotoCollectTracker
    /**
     * Both factory methods build a new RecommendedFeedLogic, and each construction reads or resets
     * the stored paging state.
     */
    override fun createLogic(): BaseLogic {
        return createFeedLogic()
    }

    override fun newLogic(): JsonListLoader<FeedEntity> {
        return createFeedLogic()
    }

    override fun createAdapter(): RecyclerView.Adapter<*> {
        return createCircleAdapter()
    }

    protected fun createFeedLogic(): RecommendedFeedLogic {
        return RecommendedFeedLogic(tag, this)
    }

    /**
     * Base page index 0 marks the first page, which the logic treats as a fresh load that also
     * returns the header.
     */
    override fun requestPageData() {
        (listLoader as RecommendedFeedLogic).loadFeed(pageIndex == 0)
    }

    protected fun createCircleAdapter(): RecommendedCircleAdapter {
        return RecommendedCircleAdapter(
            dataList, lifecycle, this
        ).apply {
            // The presenter gets the fragment's context, lifecycle and the fragment itself.
            setListener(
                RecommendPresenter(requireContext(), lifecycle, this@RecommendedCircleFragment)
            )
        }
    }

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_followed_circle
    }

    override fun addListeners() {
        super.addListeners()
        val divider = FilterableDividerItemDecoration(
            ContextCompat.getDrawable(requireContext(), R.drawable.divider_10dp),
            1
        )
        divider.setFilter(object : FilterableDividerItemDecoration.DividerFilter {
            override fun shouldDecorate(
                parent: RecyclerView,
                view: View
            ): Boolean {
                // Only the row at layout position 0 loses its divider, and only while the adapter
                // has a header.
                return !(adapter as RecommendedCircleAdapter).hasHeader()
                        || parent.getChildLayoutPosition(view) != 0
            }
        })
        listView.recyclerView.addItemDecoration(divider)
        // Item animations are turned off for this list.
        listView.recyclerView.itemAnimator = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wishPhotoSyncHelper = WishPhotoCollectTracker(lifecycle)
    }

    override fun onResume() {
        super.onResume()
        val wishPhotoCollectedMap: SimpleArrayMap<String, Boolean> = wishPhotoSyncHelper.collectedStates
        // The map is cleared after the adapter is updated, so each collected state is applied
        // once.
        if (!wishPhotoCollectedMap.isEmpty()) {
            (adapter as RecommendedCircleAdapter?)?.updateCollectState(wishPhotoCollectedMap)
            wishPhotoCollectedMap.clear()
        }
    }

    override fun onLogicCallback(
        geter: UIGeter?,
        callbackCode: Int
    ) {
        // The base handler runs first; the header code is then also handled here and ignored
        // unless it carries a HeaderFeedEntity.
        super.onLogicCallback(geter, callbackCode)
        if (callbackCode == RecommendedFeedLogic.CALLBACK_HEADER) {
            val headerFeed = geter?.returnObject as? HeaderFeedEntity
            if (headerFeed != null) {
                (adapter as RecommendedCircleAdapter).setHeader(headerFeed)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

// == 接收事件 ==========================================================

    fun onEvent(event: FollowEvent) {
        val userId = event.userId
        // A followState of 1 counts as followed; any other value is sent to the adapter as not
        // followed.
        val isFollowed = event.followState == 1

        (adapter as RecommendedCircleAdapter).updateUserFollow(userId, isFollowed)
    }

    fun onEvent(event: InfoDetailHolder) {
        // Only events with position 2 update a circle's follow state; the others are ignored here.
        if (event.position == 2) {
            event.detail?.let {
                (adapter as RecommendedCircleAdapter).updateCircleFollow(it.id, it.isFollowed)
            }
        }
    }
    fun onEvent(event: DeletePostEvent) {
        event.post?.let {
            (adapter as RecommendedCircleAdapter).removePost(it)
        }
    }
    fun onEvent(event: PostWithIndex) {
        val post = event.post
        if (post != null) {
            when (event.index) {
                // Indexes 0 to 5 and 7 replace the post in the adapter; 6 and any other index
                // leave the list unchanged.
                0,1,2,3,4,5, 7-> (adapter as RecommendedCircleAdapter).replacePost(post)
            }
        }
    }

    fun onEvent(event: WishPhotoDetailHolder) {
        // The adapter is updated by trainId with the result of canBuyFullSet, and nothing happens
        // when the adapter is null.
        val detail = event.detail
        (adapter as RecommendedCircleAdapter?)?.updateFollowState(detail.trainId, detail.canBuyFullSet())
    }
}
