/*
 * Pages the user's collected plan works from CommentApi through PagedCollectUseCase into a
 * PlanWorkCollectAdapter, and keeps that list in step with collection changes made on other
 * screens. A local broadcast receiver registered in addListeners records train ids in
 * collectedIds. onResume then removes those items from the adapter, shows empty tips if nothing
 * remains, and clears the set. The loader is created on the first page request and is cancelled
 * and dropped in onDestroyView, where the receiver is also unregistered.
 */
package com.zaltatro.moe.plan.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.RecyclerView
import android.widget.RelativeLayout
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.template.list.BaseTDataListFragment
import com.jalratia.wsing.template.list.JsonListLoader
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.adapter.OnItemClickListener
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.api.CommentApi
import com.zaltatro.moe.common.helper.ListResponseMapper
import com.zaltatro.moe.common.helper.ResultSubscriber
import com.zaltatro.moe.common.kotlin.dpToPxInt
import com.zaltatro.moe.common.request.PagedCollectUseCase
import com.zaltatro.moe.plan.adapter.PlanWorkCollectAdapter
import com.zaltatro.moe.plan.entity.PlanWorkEntity
import com.zaltatro.moe.widget.SpaceItemDecoration

class WishPhotoCollectListFragment : BaseTDataListFragment<JsonListLoader<*>, PlanWorkEntity, RecyclerView.Adapter<*>>() {
    private var workLoader: PagedCollectUseCase<PlanWorkEntity>? = null
    private val workSelector = ListResponseMapper<PlanWorkEntity>()
    /**
     * Holds train ids waiting to be removed on the next resume; as a set, repeated broadcasts for
     * one id collapse, and a later "collected" true broadcast cancels the pending removal.
     */
    private val collectedIds = HashSet<String>()

    // Remembers works that were un-collected elsewhere, so they can be dropped on resume
    private val collectChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts without "p_id" are ignored; a missing "collected" flag reads as false and
            // so counts as a removal.
            val trainId = intent.getStringExtra("p_id") ?: return
            if (!intent.getBooleanExtra("collected", false)) {
                collectedIds.add(trainId)
            } else {
                collectedIds.remove(trainId)
            }
        }
    }

    override fun getRootLayoutId(): Int = R.layout.fragment_wish_collect_list

    /**
     * Both logic hooks return null through emptyLogic; the data comes from requestPageData
     * instead.
     */
    override fun createLogic(): BaseLogic? = emptyLogic()

    override fun newLogic(): JsonListLoader<*>? = emptyLogic()

    override fun createAdapter(): RecyclerView.Adapter<*> = getDataAdapter()

    private fun applyCollectedChanges() {
        if (collectedIds.isEmpty()) {
            return
        }
        // If the adapter is not a PlanWorkCollectAdapter, this returns before the clear, so the
        // pending ids are kept.
        val adapter = adapter as? PlanWorkCollectAdapter ?: return
        for (trainId in collectedIds) {
            adapter.removeByTrainId(trainId)
        }
        // Empty tips are checked only after all removals are done.
        if (adapter.itemCount == 0) {
            emptyTipsHelper.showEmptyTips(emptyMessage)
        }
        // The set is cleared so the same ids are not applied again on a later resume.
        collectedIds.clear()
    }

    override fun onResume() {
        super.onResume()
        applyCollectedChanges()
    }

    override fun requestPageData() {
        // The loader is reused across pages and rebuilt after onDestroyView sets it to null.
        if (workLoader == null) {
            workLoader = PagedCollectUseCase(
                RetrofitApiClient.getInstance().createService(CommentApi::class.java),
                PlanWorkEntity::class.java
            )
        }
        // The page index is passed one higher, so pageIndex 0 requests page 1, and results pass
        // through workSelector into a ResultSubscriber bound to this fragment.
        workLoader?.execute(
                ResultSubscriber(this, workSelector),
                PagedCollectUseCase.PagedParams(pageIndex + 1, pageSize, 2))
    }

    protected fun getDataAdapter(): PlanWorkCollectAdapter {
        val adapter = PlanWorkCollectAdapter(dataList)
        // Tapping an item opens the photo detail for that item's train_id.
        adapter.setOnItemClickListener(OnItemClickListener { _, view, position, _ ->
            val item = adapter.getItem(position)
            AppNavigator.openWishPhotoDetail(view.context, item.train_id,"收藏")
        })
        adapter.setOnUserClick {
            // User taps are dropped while the fragment is detached.
            val context = context ?: return@setOnUserClick
            AppNavigator.openVisitorPageById(context, it)
        }
        return adapter
    }

    override fun addListeners() {
        super.addListeners()
        StatsReporter.trackExposure20125()
        // The non-null assertion relies on addListeners running after the view is created.
        view!!.findViewById<RelativeLayout>(R.id.moe_tips_root_layout).setBackgroundColor(Color.TRANSPARENT)
        listView.recyclerView?.addItemDecoration(SpaceItemDecoration(dpToPxInt(16), dpToPxInt(16), dpToPxInt(15), 0))
        // Registered here and unregistered in onDestroyView, both through the application context,
        // so the receiver lives as long as the view.
        LocalBroadcastManager.getInstance(MyApplication.getContext())
            .registerReceiver(collectChangeReceiver, IntentFilter("wish_photo_collect_changed"))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels the loader's pending work and drops the loader, so the next requestPageData
        // builds a fresh one.
        workLoader?.cancel()
        workLoader = null
        LocalBroadcastManager.getInstance(MyApplication.getContext())
            .unregisterReceiver(collectChangeReceiver)
    }

    /**
     * Nothing? lets the single null value satisfy both the BaseLogic? and the JsonListLoader<*>?
     * return types.
     */
    protected fun emptyLogic(): Nothing? = null
}
