/*
 * A bottom-anchored dialog lists a plan's reward tiers and lets the user pick one. Once the
 * agreement checkbox is selected, it opens the support order screen with that reward. When the
 * constructor gives both rewards and user, the list is filled directly. Otherwise
 * PlanDetailUseCase fetches them, and infoHolder and errorHolder switch between the loading, error
 * and content views. Tapping the error view reruns loadData, and onStop cancels any pending
 * request.
 */
package com.zaltatro.moe.plan.dialog

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.zaltatro.moe.R
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.LoadingContentSwitcher
import com.zaltatro.moe.base.TipsStubView
import com.zaltatro.moe.base.usecase.ObserverHelper
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.dialog.MoeDialog
import com.zaltatro.moe.common.kotlin.dpToPx
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.order.reward.RewardAdapter
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.entity.RewardEntity
import com.zaltatro.moe.plan.entity.WishShareEntity
import com.zaltatro.moe.plan.logic.PlanDetailUseCase
import com.zaltatro.moe.user.MoeUserEntity
import com.zaltatro.moe.widget.SpaceItemDecoration
import kotlin.LazyThreadSafetyMode

/**
 * 描述：愿望赞助选择金额弹窗
 */
class WishSupportDialog(context: Context, private val planId: String,
                        private val rewards: List<RewardEntity>? = null,
                        private var user: MoeUserEntity? = null,
                        private var shareEntity: WishShareEntity? = null)
    : MoeDialog(context, R.style.AppCompat_Dialog_FullWidth) {
    /**
     * Lazy lookups resolve views on first access, so they must not be touched before
     * setContentView in onCreate. NONE skips synchronization, so access must stay on one thread.
     */
    private val infoHolder by lazy(LazyThreadSafetyMode.NONE) { LoadingContentSwitcher(findViewById<View>(R.id.vs_loading), findViewById<View>(R.id.content)) }
    private val errorHolder by lazy(LazyThreadSafetyMode.NONE) {
        TipsStubView(findViewById<ViewStub>(R.id.vs_error)!!, findViewById<View>(R.id.content)).apply {
            // Retrying reuses the existing logic instance rather than building a new service.
            setErrorClickListener(View.OnClickListener { loadData() })
        }
    }
    private val confirmButton by lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(R.id.tv_confirm) }
    /**
     * Created on the first remote load and kept, so retries reuse it and onStop can cancel it.
     */
    private var logic: PlanDetailUseCase? = null
    private var adapter: RewardAdapter? = null
    /**
     * Stays null when the layout has no iv_protocol view, and then confirm skips the agreement
     * check.
     */
    private var protocolView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_wish_support)
        window?.let {
            it.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        }
        // Must run before loadData, because adapter?.replaceAll silently does nothing while the
        // adapter is null.
        initViews()
        loadData()
    }

    private fun loadData() {
        // Both values are needed. If either is missing, the fetched detail supplies the rewards
        // and the user, and any rewards passed in are ignored.
        if (rewards == null || user == null) {
            if (logic == null) {
                val service = RetrofitApiClient.getInstance().createService(PlanApi::class.java)
                logic = PlanDetailUseCase(service)
            }
            logic?.execute(ObserverHelper.observeDataWithToast(infoHolder, errorHolder) {
                adapter?.replaceAll(it.rewards)
                // Until this callback runs, user stays null, and confirm passes null to the order
                // screen.
                user = it.user
            }, PlanDetailUseCase.Params(planId))
        } else {
            adapter?.replaceAll(rewards)
        }
    }

    private fun initViews() {
        val adapter = RewardAdapter()
        adapter.setOnItemClickListener(::onItemClick)
        this.adapter = adapter
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        if (recyclerView != null) {
            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.addItemDecoration(SpaceItemDecoration(0, 0, 0, dpToPx(15f).toInt()))
            // With no item animator, selection changes redraw at once without change animations.
            recyclerView.itemAnimator = null
            recyclerView.adapter = adapter
        }
        confirmButton?.setOnClickListener { v: View ->
            if (protocolView == null || protocolView!!.isSelected) {
                dismiss()
                val rewardEntity = this@WishSupportDialog.adapter?.getSelectedItem()
                if (rewardEntity != null) {
                    AppNavigator.openWishSupportOrder(v.context, planId, rewardEntity, user, shareEntity)
                }
            } else {
                "请先阅读支持者协议".showToast()
            }
        }

        val clickListener = View.OnClickListener { v ->
            when (v.id) {
                // The checkbox's own selected state is the agreement flag that confirm reads.
                R.id.iv_protocol -> v.isSelected = !v.isSelected
                R.id.tv_protocol -> AppNavigator.openSupportAgreementPage(context)
            }
        }
        findViewById<View>(R.id.iv_protocol)?.let {
            protocolView = it
            it.setOnClickListener(clickListener)
        }
        findViewById<View>(R.id.tv_protocol)?.setOnClickListener(clickListener)
    }

    // item点击响应
    private fun onItemClick(parent: ViewGroup, view: View, position: Int, id: Long) {
        // A click only marks the selection; navigation waits for confirm.
        adapter?.setSelectedPosition(position)
    }

    override fun onStop() {
        super.onStop()
        logic?.cancel()
    }
}
