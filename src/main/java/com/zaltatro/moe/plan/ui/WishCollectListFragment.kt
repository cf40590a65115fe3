/*
 * Shows a paged list of collected wishes with inline video playback. Pages are fetched through a
 * collect use case in requestPageData, not through the base class's loader. A local broadcast
 * receiver collects the ids whose collected state turns off. On resume each id is passed to the
 * adapter's scrollTo, then the set is cleared. addListeners creates the player controller, which
 * is then paused and resumed with the fragment; onDestroyView cancels the request and unregisters
 * the receiver.
 */
package com.zaltatro.moe.plan.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.RecyclerView
import android.widget.RelativeLayout
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.template.list.BaseTDataListFragment
import com.jalratia.wsing.template.list.JsonListLoader
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.adapter.OnItemClickListener
import com.zaltatro.moe.base.utils.DimenUtils
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.GridSpacingItemDecoration
import com.zaltatro.moe.common.api.CommentApi
import com.zaltatro.moe.common.helper.ListResponseMapper
import com.zaltatro.moe.common.helper.ResultSubscriber
import com.zaltatro.moe.common.kotlin.dpToPx
import com.zaltatro.moe.common.request.PagedCollectUseCase
import com.zaltatro.moe.plan.adapter.PlanActionHandler
import com.zaltatro.moe.plan.adapter.PlanAdapter
import com.zaltatro.moe.plan.adapter.PlanAdapter.VideoViewHolder
import com.zaltatro.moe.plan.entity.PlanEntity
import com.zaltatro.svplayer.listplayer.controller.RecyclerViewPlayerController
import android.view.View
import android.view.ViewGroup

/**
 * 我的收藏 - 心愿列表页面
 *
 * 展示收藏的心愿。
 */
class WishCollectListFragment : BaseTDataListFragment<JsonListLoader<*>, PlanEntity, RecyclerView.Adapter<*>>() {

    /**
     * One instance is shared by every ResultSubscriber that requestPageData creates.
     */
    private val dataHelper = ListResponseMapper<PlanEntity>()
    /**
     * Created lazily on the first request and reused for later pages.
     */
    private var planLoader: PagedCollectUseCase<PlanEntity>? = null
    /**
     * Stays null until addListeners runs, so the safe calls in onResume, onPause and the play
     * listener do nothing before that.
     */
    private var playerController: RecyclerViewPlayerController<VideoViewHolder>? = null
    /** 收藏状态变化时，记录取消收藏的 p_id */
    private val changedIds = HashSet<String>()

    /**
     * Both loaders return null; data is fetched through requestPageData instead.
     */
    override fun createLogic(): BaseLogic? = getNullPresenter()

    /**
     * Returns null through getNullPresenter, whose Nothing? type fits any nullable return type.
     */
    override fun newLogic(): JsonListLoader<*>? = getNullPresenter()

    override fun createAdapter(): RecyclerView.Adapter<*> = createPlanAdapter()

    /**
     * 从列表中移除已被取消收藏的心愿，列表为空时显示空状态
     */
    private fun removeCollectedItems() {
        val ids = changedIds
        if (ids.isEmpty()) {
            return
        }
        // If the adapter is still null, the ids are kept and retried on the next resume, because
        // the clear below is skipped.
        val adapter = adapter as PlanAdapter?
        if (adapter != null) {
            ids.forEach { adapter.scrollTo(it) }
            // This is checked once after all ids are handled, so three ids that leave zero items
            // show the empty tips only once.
            if (adapter.itemCount == 0) {
                emptyTipsHelper.showEmptyTips(getEmptyMessage())
            }
            ids.clear()
        }
    }

    override fun onResume() {
        super.onResume()
        // Stale items are handled before playback resumes.
        removeCollectedItems()
        playerController?.resume()
    }

    override fun requestPageData() {
        if (planLoader == null) {
            planLoader = PagedCollectUseCase(
                RetrofitApiClient.getInstance().createService(CommentApi::class.java),
                PlanEntity::class.java
            )
        }
        // The page number is one past pageIndex, so a pageIndex of 0 requests page 1; the last
        // parameter is always 1.
        planLoader?.execute(
            ResultSubscriber(this, dataHelper),
            PagedCollectUseCase.PagedParams(pageIndex + 1, pageSize, 1)
        )
    }

    protected fun createPlanAdapter(): PlanAdapter {
        val adapter = PlanAdapter(dataList)
        adapter.setOnItemClickListener(WishCollectItemClickListener(adapter))
        adapter.setClickListener(PlanActionHandler(context))
        adapter.setPlayListener(object : PlanAdapter.OnVideoPlayListener {
            override fun onVideoStart(vh: VideoViewHolder) {
                // The other holders are paused before the new holder becomes current, so only one
                // video is tracked as playing.
                playerController?.pauseOther(vh)
                playerController?.setCurHolder(vh)
            }
        })
        return adapter
    }

    override fun addListeners() {
        super.addListeners()

        // Color 0 makes the tips layout transparent.
        view!!.findViewById<RelativeLayout>(R.id.moe_tips_root_layout).setBackgroundColor(0)

        val recyclerView = listView.recyclerView

        // Adds single-column spacing of 16dp and 15dp to the list.
        recyclerView.addItemDecoration(GridSpacingItemDecoration(
            1,
            dpToPx(16f).toInt(),
            dpToPx(15f).toInt(),
            true
        ))


        // 注册广播，接收收藏状态变化通知
        LocalBroadcastManager.getInstance(MyApplication.getContext())
            .registerReceiver(collectReceiver, IntentFilter("wish_collect_changed"))

        // The second argument is half the screen height plus 100dp; for example, a 1920px screen
        // at 3x density gives 960 + 300 = 1260.
        playerController = object : RecyclerViewPlayerController<VideoViewHolder>(
            true,
            ScreenUtils.getScreenHeight(activity) / 2 + DimenUtils.dpToPx(activity, 100f)
        ) {
            // Playback checks pass only while the fragment is visible to the user.
            override fun checkEnvironmentStatus(): Boolean = this@WishCollectListFragment.userVisibleHint
        }
        playerController?.setMaxY(600)
        playerController?.setCheckDelay(500)
        playerController?.bindRecyclerView(recyclerView)
    }

    private val collectReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without p_id is ignored. A missing collected extra defaults to false and
            // so counts as an uncollect.
            val pId = intent.getStringExtra("p_id") ?: return
            val collected = intent.getBooleanExtra("collected", false)
            if (!collected) {
                // 取消收藏：记录 ID，回到页面时从列表移除
                changedIds.add(pId)
            } else {
                // Collecting the wish again before returning to the page withdraws the pending
                // removal.
                changedIds.remove(pId)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        playerController?.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a request still in flight so it cannot deliver to a destroyed view.
        planLoader?.cancel()
        LocalBroadcastManager.getInstance(MyApplication.getContext())
            .unregisterReceiver(collectReceiver)
    }

    /**
     * Null typed as Nothing?, so it can be returned where any nullable type is expected.
     */
    protected fun getNullPresenter(): Nothing? = null

    override fun getRootLayoutId(): Int = R.layout.fragment_wish_collect_list

    private class WishCollectItemClickListener(private val planAdapter: PlanAdapter) : OnItemClickListener {

        override fun onItemClick(viewGroup: ViewGroup, view: View, position: Int, l: Long) {
            // The item is looked up by its adapter position, and its trainId opens the detail page
            // with a fixed source label.
            val item = planAdapter.getItem(position)
            AppNavigator.openWishDetailDefault(view.context, item.trainId, "心愿募集收藏")
        }
    }
}
