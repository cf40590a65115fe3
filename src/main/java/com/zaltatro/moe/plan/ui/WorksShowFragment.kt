/*
 * Shows a paged list of plan work items and loads each next page through PlanWorkListUseCase2. The
 * results go through a ResultSubscriber bound to this fragment and a PlanDataMapper. Tapping an
 * item that has a train id starts a full-set purchase; on success the item's full-set flag is
 * cleared and its row is redrawn. On resume, collect states gathered by WishPhotoCollectTracker
 * are pushed into the adapter and then cleared. onEvent updates the full-set flag for a matching
 * train id, and the use case is cancelled in onDestroy.
 */
package com.zaltatro.moe.plan.ui

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.template.list.BaseTDataListFragment
import com.zaltatro.moe.ListJsonParser
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.helper.PlanDataMapper
import com.zaltatro.moe.common.helper.ResultSubscriber
import com.zaltatro.moe.plan.adapter.PlanWorkAdapter
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.entity.ListResult
import com.zaltatro.moe.plan.entity.PhotoSupportInfo
import com.zaltatro.moe.plan.entity.PlanWorkEntity
import com.zaltatro.moe.plan.entity.WishPhotoDetailHolder
import com.zaltatro.moe.plan.logic.PlanWorkListUseCase2
import com.zaltatro.moe.plan.util.PlanPurchaseHelper
import com.zaltatro.moe.plan.util.WishPhotoCollectTracker

class WorksShowFragment : BaseTDataListFragment<ListJsonParser, PlanWorkEntity, PlanWorkAdapter>() {

    /**
     * The use case is built on first access, and the cancel call in onDestroy also counts as an
     * access.
     */
    private val workPlan by lazy {
        PlanWorkListUseCase2(RetrofitApiClient.getInstance().createService(PlanApi::class.java))
    }
    private val dataHelper = PlanDataMapper<PlanWorkEntity, ListResult<PlanWorkEntity>>()

    /**
     * This is null if the fragment has no context at first access. Lazy caches that null as well,
     * so purchases stay disabled for the fragment's lifetime.
     */
    private val buyPhotoHelper: PlanPurchaseHelper? by lazy(LazyThreadSafetyMode.NONE) {
        this.context?.let {
            PlanPurchaseHelper(it, lifecycle)
        }
    }

    /**
     * This is assigned in onCreate, so reading it before then throws.
     */
    private lateinit var wishPhotoSyncHelper: WishPhotoCollectTracker

    override fun createLogic(): BaseLogic = createPresenter()

    override fun newLogic() = createPresenter()

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_plan_work_list
    }

    override fun createAdapter(): PlanWorkAdapter {
        return createWorkAdapter()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The exposure is reported each time the view is created, with an empty string when no
        // source was given.
        StatsReporter.trackFoExposure20120(arguments?.getString("KEY_FROM") ?: "")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun requestPageData() {
        // pageIndex + 1 asks the use case for the page after the last one loaded.
        workPlan.execute(ResultSubscriber(this, dataHelper),
                         PlanWorkListUseCase2.Params(pageIndex + 1, pageSize, 10))
    }

    override fun addListeners() {
        super.addListeners()
        // Removing the item animator makes notifyItemChanged redraw rows without the change
        // animation.
        listView.recyclerView.itemAnimator = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wishPhotoSyncHelper = WishPhotoCollectTracker(lifecycle)
    }

    override fun onResume() {
        super.onResume()
        wishPhotoSyncHelper.collectedStates.let {
            // The states are cleared after they are applied, so the next resume does not apply
            // them again.
            if (!it.isEmpty()) {
                (adapter as PlanWorkAdapter?)?.updateCollectStates(it)
                it.clear()
            }
        }
    }

    override fun onDestroy() {
        workPlan.cancel()
        super.onDestroy()
    }

    /*创建presenter*/
    protected fun createPresenter(): ListJsonParser {
        return ListJsonParser(tag, this)
    }

    protected fun createWorkAdapter(): PlanWorkAdapter {
        val adapter = PlanWorkAdapter(this, this, dataList)
        adapter.setClickListener { position, item ->
            val trainId = item.train_id
            // Items without a train id ignore taps, and so does the whole list when no purchase
            // helper could be built.
            if (trainId != null) {
                val buyPhotoHelper = buyPhotoHelper
                if (buyPhotoHelper != null) {
                    // The callback is replaced on every tap, so it always refers to the item and
                    // position tapped most recently.
                    buyPhotoHelper.setBuyCallback {
                        showToast("解锁成功")
                        item.setCanBuyFullSet(false)
                        adapter.notifyItemChanged(position)
                    }
                    // The image URL is the first work image's URL, or null when the list is null
                    // or empty.
                    buyPhotoHelper.buy(PhotoSupportInfo(
                            trainId,
                            item.workImgList?.firstOrNull()?.url,
                            true,
                            item.full_price,
                            null
                    ))
                }
            }
        }
        return adapter
    }

    /**
     * Copies the detail's full-set flag onto whichever adapter rows share its train id.
     */
    fun onEvent(event: WishPhotoDetailHolder) {
        val detail = event.detail
        (adapter as PlanWorkAdapter?)?.setCanBuyFullSetByTrainId(detail.trainId, detail.canBuyFullSet())
    }

    companion object {
        /**
         * A null source is stored as-is and later reported as an empty string in onCreateView.
         */
        fun newInstance(from: String?): WorksShowFragment {
            return WorksShowFragment().also {
                it.arguments = Bundle().apply {
                    this.putString("KEY_FROM", from)
                }
            }
        }
    }
}
