/*
 * Shows the detail screen of one wish-photo plan, identified by the intent's "p_id" extra, and
 * handles collecting, sharing, reporting and unlocking it. onCreate wires a detail presenter, a
 * balance presenter and a purchase presenter to this activity, and they report back through the
 * show callbacks of the three view contracts. The detail object held by the presenter is the
 * shared state: the click handlers and the resume sync read it or change it in place. The purchase
 * helper and the recharge helper both get every balance update, and all three long-lived helpers
 * are released in onDestroy.
 */
package com.zaltatro.moe.plan.ui

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView

import com.zaltatro.common.callback.EmptyShareListener
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.PendingStringStore
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.BaseCompatActivity
import com.zaltatro.moe.base.LoadingContentSwitcher
import com.zaltatro.moe.base.TipsStubView
import com.zaltatro.moe.base.ToastPresenter
import com.zaltatro.moe.base.utils.NumberUtils
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.LoadingDialogController
import com.zaltatro.moe.common.view.CareView
import com.zaltatro.moe.community.dialog.OptionMenuDialog
import com.zaltatro.moe.community.dialog.ReportDialog
import com.zaltatro.moe.community.widget.PostDetailToolbar
import com.zaltatro.moe.me.entity.MoneyEntity
import com.zaltatro.moe.me.logic.BackupMoneyPresenter
import com.zaltatro.moe.me.logic.MoneyContract
import com.zaltatro.moe.plan.adapter.WishPhotoDetailAdapter
import com.zaltatro.moe.plan.adapter.WishPhotoDetailPresenter
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.entity.WishPhotoDetailEntity
import com.zaltatro.moe.plan.entity.WishPhotoDetailData
import com.zaltatro.moe.plan.entity.WishPhotoDetailHolder
import com.zaltatro.moe.plan.entity.flatList
import com.zaltatro.moe.plan.logic.BuyPlanPresenter
import com.zaltatro.moe.plan.logic.WishBuyContract
import com.zaltatro.moe.plan.logic.WishPhotoDetailContract
import com.zaltatro.moe.plan.logic.WishPhotoDetailPresenterImpl
import com.zaltatro.moe.plan.util.CommentCountHolder
import com.zaltatro.moe.plan.util.MoneyDialogController
import com.zaltatro.moe.plan.util.PlanPurchaseHelper
import com.zaltatro.moe.plan.util.PlanRegistry
import com.zaltatro.moe.plan.util.WishPhotoCollectTracker
import com.zaltatro.moe.plan.util.WishPhotoScrollHelper
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.widget.ResizeDrawableTextView
import com.zaltatro.moe.common.kotlin.showToast

/**
 * Acts as the view for the balance, detail and purchase contracts at once, so each presenter built
 * in onCreate is handed this activity.
 */
class WishPhotoDetailActivity : BaseCompatActivity(), MoneyContract.MoneyView,
    WishPhotoDetailContract.WishPhotoDetailView, WishBuyContract.WishBuyView {

    override fun createContetntView(): Int = R.layout.activity_wish_photo_detail

    private var presenter: WishPhotoDetailContract.WishPhotoDetailPresenter? = null
    private var adapter: WishPhotoDetailAdapter? = null
    
    /**
     * Taken from the intent in onCreate; a missing extra falls back to an empty string so this
     * lateinit field is always set before other code reads it.
     */
    private lateinit var planId: String
    /**
     * One-shot flag: when true, the first detail that arrives opens the unlock flow automatically,
     * and then the flag is cleared.
     */
    private var unlockFullSet = false
    private var scrollHelper: WishPhotoScrollHelper? = null
    private var unlockHelper: PlanPurchaseHelper? = null
    private var moneyHelper: MoneyDialogController? = null
    /**
     * Receives adapter item actions and the unlock button click; built in onCreate from the
     * purchase and recharge helpers.
     */
    private var onActionListener: WishPhotoDetailPresenter? = null
    private lateinit var wishPhotoSyncHelper: WishPhotoCollectTracker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val dock = findViewById<View>(R.id.content)
        val contentView = findViewById<View>(R.id.client_layer_layout_content)
        val loadingView = LoadingContentSwitcher(contentView, dock)
        val tipsView =
            TipsStubView(findViewById<ViewStub>(R.id.vs_error), dock).apply { setErrorClickListener { presenter?.load() } }

        val dialogController = LoadingDialogController(this)
        val toastPresenter = ToastPresenter(this)
        // The same "p_id" key is reused as an extra in the collect-changed broadcast sent by
        // showCollected.
        planId = intent.getStringExtra("p_id") ?: ""
        unlockFullSet = intent.getBooleanExtra("unlock_full_set", false)
        val planApi = RetrofitApiClient.getInstance().createService(PlanApi::class.java)
        //获取心愿单详情
        presenter = WishPhotoDetailPresenterImpl(
            planId,
            planApi,
            this,
            loadingView,
            dialogController,
            tipsView,
            toastPresenter
        ).also { it.load() }
        //查询余额
        val moneyPresenter = BackupMoneyPresenter(dialogController, toastPresenter, this)
        // Balance results come back through showMoney, which forwards them to both helpers.
        moneyPresenter.load()
        //购买
        val planPresenter = BuyPlanPresenter(
            planApi, this, LoadingDialogController(
                this,
                themeResId = R.style.new_loding_dim, cancelable = false
            ), toastPresenter
        )
        unlockHelper = PlanPurchaseHelper(this, planPresenter, moneyPresenter)
        //充值界面
        moneyHelper = MoneyDialogController(this, moneyPresenter).apply {
            // After the recharge dialog closes, the current user is added to the adapter's
            // supporter list.
            onDismiss = {
                adapter?.addSupporter(MoeUserDao.getMoeUserEntity())
            }
        }
        // The non-null assertions hold because both helpers are assigned just above in this
        // method.
        onActionListener = WishPhotoDetailPresenter(this, unlockHelper!!, moneyHelper!!)
        // The safe call does nothing if the adapter has not been created yet; the adapter is
        // created in initViews.
        adapter?.setCallback(onActionListener)
        wishPhotoSyncHelper = WishPhotoCollectTracker(lifecycle)

        // Reports the exposure of this plan with the value stored under key 1 of
        // PendingStringStore.
        StatsReporter.trackFoXxidExposure20104(
            planId,
            PendingStringStore.takeValue(1)
        )
    }

    override fun onResume() {
        super.onResume()
        refreshSyncState()
    }

    /**
     * Applies changes made on other screens while this one was in the background: a comment count
     * registered for this plan, and any collect states gathered by the tracker.
     */
    private fun refreshSyncState() {
        (PlanRegistry.unregister(planId) as? CommentCountHolder.CommentCount)?.let {
            val count = it.discussCommentCount.toLong()
            // Writes into the cached detail as well as the adapter, so later reads of the detail
            // see the new count.
            presenter?.getDetail()?.replyCount = count
            adapter?.updateCommentCount(count)
        }
        val states = wishPhotoSyncHelper.collectedStates
        if (!states.isEmpty()) {
            adapter?.updateCollectState(states)
            // Clearing after applying means the same collect changes are not applied again on the
            // next resume.
            states.clear()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.release()
        unlockHelper?.release()
        moneyHelper?.release()
    }

    override fun initViews() {
        val clickListener = View.OnClickListener {
            when (it.id) {
                R.id.client_layer_back_button -> onBackPressed()
                R.id.client_layer_help_button -> share(true)
                R.id.tv_collect -> toggleCollect()
                R.id.tv_share -> share(false)
                R.id.tv_unlock_full_set -> onActionListener?.onBackgroundClick()
            }
        }
        findViewById<ImageView>(R.id.client_layer_back_button).setOnClickListener(clickListener)
        findViewById<ImageView>(R.id.client_layer_help_button).setOnClickListener(clickListener)
        findViewById<ResizeDrawableTextView>(R.id.tv_collect).setOnClickListener(clickListener)
        findViewById<ResizeDrawableTextView>(R.id.tv_share).setOnClickListener(clickListener)
        findViewById<TextView>(R.id.tv_unlock_full_set).setOnClickListener(clickListener)
        findViewById<RecyclerView>(R.id.rv).apply {
            // Disables item animations, so adapter updates are not animated.
            itemAnimator = null
            layoutManager = LinearLayoutManager(this@WishPhotoDetailActivity)
            adapter = WishPhotoDetailAdapter(this@WishPhotoDetailActivity).apply {
                // The qualified receiver is needed because, inside RecyclerView.apply, a bare
                // adapter would mean the RecyclerView's own adapter property rather than this
                // activity's field.
                this@WishPhotoDetailActivity.adapter = this
            }
            // Given the list together with the fast-scroll icon, the unlock button and the rating
            // label; showWishPhotoDetail later passes it each detail through bindDetail.
            scrollHelper = WishPhotoScrollHelper(
                this,
                this@WishPhotoDetailActivity.findViewById(R.id.iv_fast_scroll),
                this@WishPhotoDetailActivity.findViewById(R.id.tv_unlock_full_set),
                this@WishPhotoDetailActivity.findViewById(R.id.tv_praise)
            )
        }
        val toolbar = findViewById<PostDetailToolbar>(R.id.toolbar)
        toolbar?.apply {
            // Reports follow and unfollow actions on the author, picking the label from isCare.
            setCareCallback(
                CareView.UserCareCallback { uid, isCare ->
                    StatsReporter.trackXxidTypeUserClick20113(
                        this@WishPhotoDetailActivity.planId,
                        if (isCare) "关注" else "取消关注",
                        uid
                    )
                })
            setOnUserClickListener(View.OnClickListener {
                // Does nothing until a detail with a user id has loaded.
                presenter?.getDetail()?.userId?.let {
                    AppNavigator.openVisitorPageById(
                        this@WishPhotoDetailActivity,
                        it
                    )
                }
            })
        }
    }

    private fun toggleCollect() {
        presenter?.getDetail()?.let {
            // Passes the current state, so the presenter decides the direction of the toggle; the
            // result comes back through showCollected.
            presenter?.toggleCollect(it.isCollected())
            // The label is chosen from isCollected() as it reads at the moment of this call.
            StatsReporter.trackXxidTypeUserClick20037(
                planId,
                if (it.isCollected()) "取消收藏" else "收藏",
                ""
            )
        }
    }

    /**
     * isShare is true when the call comes from the toolbar's help button and false when it comes
     * from the share button; it is passed on to showForUserId.
     */
    private fun share(isShare: Boolean) {
        StatsReporter.trackXxidTypeUserClick20037(planId, "分享", "")
        presenter?.getDetail()?.let {
            val dialog = OptionMenuDialog(this, it)
            dialog.showForUserId(it.userId, isShare)
            dialog.setShareListener(object : EmptyShareListener() {
                override fun onStart(shareType: Int) {
                    // Increments the share count on the cached detail when sharing starts, then
                    // redraws the share label from it.
                    it.shareCount++
                    findViewById<ResizeDrawableTextView>(R.id.tv_share)?.text =
                        NumberUtils.formatCountOrDefault(it.shareCount, "分享")
                }
            })
            dialog.setMenuItemListener { item ->
                if (item.code == 504) {
                    val d = ReportDialog(this@WishPhotoDetailActivity)
                    d.setTarget(it.userId, 9, it.trainId)
                    d.show()
                }
            }
            dialog.show()
        }
    }

    override fun showWishPhotoDetail(detail: WishPhotoDetailEntity) {
        scrollHelper?.bindDetail(detail)
        onActionListener?.setDetail(detail)
        updateCollectView(detail.isCollected(), detail.collectCount)
        findViewById<ResizeDrawableTextView>(R.id.tv_share)?.text =
            NumberUtils.formatCountOrDefault(detail.shareCount, "分享")

        // Exactly one of the unlock button and the rating label is visible: the unlock button only
        // when a full set can be bought and the images are of the normal type.
        if (detail.canBuyFullSet() && detail.isNormalImageType()) {
            findViewById<TextView>(R.id.tv_unlock_full_set)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_praise)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_unlock_full_set)?.visibility = View.GONE
            findViewById<TextView>(R.id.tv_praise)?.visibility = View.VISIBLE
        }
        // %% gives a literal percent sign, so if formatFloatPrecision returns "97.3" the text
        // becomes "97.3%" followed by the label.
        findViewById<TextView>(R.id.tv_praise)?.text =
            String.format("%s%%好评", NumberUtils.formatFloatPrecision(detail.goodScoreRate, 1))
        findViewById<PostDetailToolbar>(R.id.toolbar)?.bindUser(detail.user, detail.isFollowed, null)

        // Replaces every adapter item with the rows that flatList builds from the detail.
        adapter?.replaceAll(detail.flatList())

        if (unlockFullSet) {
            // Runs only on the first detail delivered after launch; clearing the flag keeps later
            // reloads from onEvent or an error retry from opening the unlock flow again.
            onActionListener?.onBackgroundClick()
            unlockFullSet = false
        }
    }

    private fun updateCollectView(isCollect: Boolean, collectCount: Long) {
        findViewById<ResizeDrawableTextView>(R.id.tv_collect)?.apply {
            text = NumberUtils.formatCountOrDefault(collectCount, "收藏")
            isSelected = isCollect
        }
    }

    override fun showCollected(collected: Boolean, collectCount: Long) {
        updateCollectView(collected, collectCount)
        // Sends a local broadcast with the plan id and the new state, so other screens in the
        // process can update their collect state.
        LocalBroadcastManager.getInstance(this)
            .sendBroadcast(Intent("wish_photo_collect_changed").apply {
                putExtra("p_id", planId)
                putExtra("collected", collected)
            })
    }

    override fun showBuySuccess(planId: String, buyResult: WishPhotoDetailData) {
        "解锁成功".showToast()
        // Stores the returned detail in the presenter; for non-normal image types it also queues
        // the list position of the unlocked image.
        buyResult.detail?.let {
            presenter?.setDetail(it)
            if (!it.isNormalImageType()) {
                val trainId = buyResult.ids?.firstOrNull()
                // The inner it is the image, shadowing the detail. The index is -1 when no image
                // id matches the first returned id, and 0 only when authorizedImages is null.
                val index = it.authorizedImages?.indexOfFirst { it.id == trainId } ?: 0
                adapter?.setPendingPosition(index)
            }
        }
        // Called even when the result carries no detail.
        unlockHelper?.handleBuyResult(buyResult)
    }


    override fun showMoney(money: MoneyEntity) {
        unlockHelper?.onMoneyUpdated(money)
        moneyHelper?.onMoneyUpdated(money)
    }

    /**
     * Refreshes the screen only when the event's detail has the same trainId as the detail being
     * shown, so events for other plans are ignored.
     */
    fun onEvent(event: WishPhotoDetailHolder) {
        if (presenter?.getDetail()?.trainId == event.detail.trainId) {
            showWishPhotoDetail(event.detail)
        }
    }
}
