/*
 * Shows the detail screen for one wish plan, using the plan id, support flag and source read from
 * the launching intent. A WishDetailPresenter loads the data and reports back through the
 * WishDetailView callbacks. showWishDetail passes the loaded entity to the intro and comment
 * fragments, the header view and the bottom support bar. A two-page ViewPager holds the intro and
 * comment fragments, and the app bar listener swaps toolbar icons when the bar collapses. Local
 * broadcasts "wish_suc" and "wish_con" make the screen reload support progress, and collect
 * changes are sent out as "wish_collect_changed".
 */
package com.zaltatro.moe.plan.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.BaseCompatActivity
import com.zaltatro.moe.base.LoadingContentSwitcher
import com.zaltatro.moe.base.ToastPresenter
import com.zaltatro.moe.base.TipsStubView
import com.zaltatro.moe.base.adapter.SingViewPagerAdapter
import com.zaltatro.moe.common.LoadingDialogController
import com.zaltatro.moe.common.kotlin.dpToPx
import com.zaltatro.moe.plan.dialog.ShareDialog
import com.zaltatro.moe.plan.dialog.WishSupportDialog
import com.zaltatro.moe.plan.entity.WishDetailEntity
import com.zaltatro.moe.plan.entity.WishShareEntity
import com.zaltatro.moe.plan.logic.WishDetailContract
import com.zaltatro.moe.plan.logic.WishDetailPresenter
import com.zaltatro.moe.plan.widget.WishIntroductionView
import com.zaltatro.moe.widget.magicIndicator.MagicIndicatorHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class WishDetailActivity: BaseCompatActivity(), WishDetailContract.WishDetailView {

    companion object {

        @JvmStatic
        fun start(context: Context, planId: String, support: Boolean, from: String) {
            // The extra keys "p_id", "from" and "support" must match the keys read in onCreate, or
            // the screen falls back to an empty id and no auto-opened dialog.
            val starter = Intent(context, WishDetailActivity::class.java)
            starter.putExtra("p_id", planId)
            starter.putExtra("from", from)
            starter.putExtra("support", support)
            context.startActivity(starter)
        }
    }

    /**
     * The presenter is assigned in onCreate after super.onCreate, so every use goes through ?. and
     * does nothing before that point.
     */
    private var presenter: WishDetailContract.Presenter? = null

    private var pagerAdapter: SingViewPagerAdapter<Fragment>? = null

    private var collapsingToolbar: CollapsingToolbarLayout? = null
    private var appBarLayout: AppBarLayout? = null

    private var collectView: View? = null
    private var supportBottomText: TextView? = null
    private var viewPager: ViewPager? = null
    private var supportView: View? = null

    private var commentTab: SimplePagerTitleView? = null
    /**
     * These indexes follow the order of the fragment factory list in initViews: intro is page 0
     * and comments are page 1.
     */
    private var introPosition = 0
    private val commentPosition = 1

    /**
     * This flag is used once by showWishDetail and then cleared, so later reloads do not reopen
     * the support dialog.
     */
    private var showSupportOnStart = false

    private lateinit var planId: String
    /**
     * The dialog is built on its first show and keeps the detail values it saw then. If no detail
     * has loaded yet, trainId falls back to an empty string and the other arguments are null.
     */
    private val supportDialog by lazy(LazyThreadSafetyMode.NONE) {
        val detail = presenter?.getWishDetail()
        val shareEntity = detail?.let { WishShareEntity.CREATOR.fromWishDetail(it) }
        WishSupportDialog(this, detail?.trainId?:"", detail?.rewards, detail?.user, shareEntity)
    }

    private val refreshReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
           // A refresh broadcast reloads only the support progress, not the whole detail.
           presenter?.loadSupportProgress()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // planId is lateinit and initViews uses it in the comment fragment factory, so it is
        // assigned before anything else reads it.
        planId = intent.getStringExtra("p_id") ?: ""
        showSupportOnStart = intent.getBooleanExtra("support", false)
        val from = intent.getStringExtra("from") ?: ""
        StatsReporter.trackFoXxidExposure20063(planId, from)
        super.onCreate(savedInstanceState)
        val content = findViewById<View>(R.id.content)
        presenter = WishDetailPresenter(planId = planId, view = this,
                loadTransformer = LoadingContentSwitcher(findViewById(R.id.loading_layout), content),
                collectTransformer = LoadingDialogController(this),
                errorHandler = TipsStubView(findViewById<ViewStub>(R.id.vs_error), content).apply {
                    // The retry lambda reads the presenter field when it is clicked, by which time
                    // the field has been assigned.
                    setErrorClickListener(View.OnClickListener { presenter?.loadWishDetail() })
                },
                toaster = ToastPresenter(this))
        presenter?.loadWishDetail()
        // Both actions go to the same receiver, so either one triggers a progress reload.
        val filter = IntentFilter("wish_suc")
        filter.addAction("wish_con")
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here balances the registration in onCreate; release then lets the
        // presenter stop its own work.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver)
        presenter?.release()
    }

    override fun initViews() {
        super.initViews()
        val collapsingToolbar = findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar)
        val backView = findViewById<ImageView>(R.id.back)
        val shareView = findViewById<ImageView>(R.id.right_img)
        this.collapsingToolbar = collapsingToolbar

        appBarLayout = findViewById<AppBarLayout>(R.id.appbar).apply {
            addOnOffsetChangedListener(object: AppBarLayout.OnOffsetChangedListener {
                override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                    // The bar is collapsed when the offset equals the negative scroll range, for
                    // example a range of 300 and an offset of -300 gives 0.
                    val isCollapsed = appBarLayout.totalScrollRange + verticalOffset == 0
                    // The title-enabled flag doubles as the last known state, so drawables are
                    // swapped only on a real change and not on every scroll frame.
                    if (collapsingToolbar.isTitleEnabled == isCollapsed) {
                        return
                    }
                    collapsingToolbar.isTitleEnabled = isCollapsed
                    if (isCollapsed) {
                        backView.setImageDrawable(ContextCompat.getDrawable(this@WishDetailActivity, R.drawable.lefmore_666666_icon))
                        shareView.setImageDrawable(ContextCompat.getDrawable(this@WishDetailActivity, R.drawable.moe_my_home_tab_share_black_icon))
                    } else {
                        backView.setImageDrawable(ContextCompat.getDrawable(this@WishDetailActivity, R.drawable.ic_back_shadow))
                        shareView.setImageDrawable(ContextCompat.getDrawable(this@WishDetailActivity, R.drawable.moe_my_home_tab_share_icon))
                    }
                }
            })
        }
        viewPager = findViewById(R.id.view_pager)
        // Fragments come from factories in page order, so introPosition and commentPosition must
        // stay aligned with this list.
        pagerAdapter = SingViewPagerAdapter(supportFragmentManager, viewPager, listOf({ WishIntroductionFragment() }, { PlanRaiseCommentFragment.newInstance(planId, 0)}))
        viewPager?.adapter = pagerAdapter
        val indicator = findViewById<MagicIndicator>(R.id.magic_indicator)
        // The two tab titles must follow the same order as the pages.
        MagicIndicatorHelper.setupIndicatorWithColorIds(20, 16, 8, dpToPx(14f).toInt(), dpToPx(14f).toInt(), this, indicator, viewPager, listOf("详情", "评论"), null)
        // The second title view is kept so that updateCommentNum can rewrite its text with the
        // reply count.
        commentTab = indicator.findViewById<SimplePagerTitleView>(R.id.magic_indicator_id_two)
        val listener = View.OnClickListener {
            when(it.id) {
                R.id.back -> onBackPressed()
                R.id.tv_comment -> onCommentClick()
                R.id.tv_collect -> onCollectClick()
                // This view is enabled only when showWishDetail sees status 3, so the tracking and
                // dialog run only in that state.
                R.id.fl_wish_support -> {
                    StatsReporter.trackXxidClick20064(planId)
                    supportDialog.show()
                }
                R.id.right_img -> onShareClick()

            }

        }
        backView.setOnClickListener(listener)
        shareView.setOnClickListener(listener)
        findViewById<View>(R.id.tv_comment).setOnClickListener(listener)
        collectView = findViewById<View>(R.id.tv_collect).apply {
            setOnClickListener(listener)
        }
        supportView = findViewById<View>(R.id.fl_wish_support).apply {
            setOnClickListener(listener)
        }
        supportBottomText = findViewById(R.id.tv_wish_support_bottom)

    }

    private fun onShareClick() {
        // Only an explicit false blocks the share. With a null presenter the share passes this
        // check, but showShareDialog finds no detail and shows nothing.
        if(presenter?.canOperate() == false) {
            return
        }
        showShareDialog()
    }

    private fun showShareDialog() {
        val detail = presenter?.getWishDetail()
        if(detail != null) {
            val shareEntity = WishShareEntity.CREATOR.fromWishDetail(detail)
            val dialog = ShareDialog(this, shareEntity)
            dialog.show()
        }
    }

    fun updateCommentNum(commentNum: Int) {
        // For example, a count of 12 gives the label "评论(12)".
        commentTab?.text = "评论($commentNum)"
    }

    private fun onCommentClick() {
        // The click is tracked before the canOperate check, so it is recorded even when the action
        // is blocked.
        StatsReporter.trackXxidTypeClick20070(planId, "评论" )
        if(presenter?.canOperate() == false) {
            return
        }
        // The app bar collapses and the pager moves to the comment page; the comment dialog opens
        // only if the adapter returns a PlanRaiseCommentFragment.
        appBarLayout?.setExpanded(false, true)
        viewPager?.currentItem = commentPosition
        (pagerAdapter?.getFragment(commentPosition) as? PlanRaiseCommentFragment)?.showCommentDialog()
    }
    private fun onCollectClick() {
        val detail = presenter?.getWishDetail()
        if(detail != null) {
            val collected = detail.isCollected
            // The tracked label is chosen from the state before the toggle, and the current state
            // is what is passed to toggleCollected.
            StatsReporter.trackXxidTypeClick20070(planId, if(collected) "取消收藏" else "收藏" )
            if(presenter?.canOperate() == false) {
                return
            }
            presenter?.toggleCollected(collected)
        }
    }

    override fun showWishDetail(wishDetail: WishDetailEntity) {
        val commObj = wishDetail.commObj
        // A missing commObj shows a comment count of 0.
        updateCommentNum(commObj?.reply_cnt ?: 0)
        (pagerAdapter?.getFragment(introPosition) as? WishIntroductionFragment)?.let {
            it.showWishDetail(wishDetail)
            it.setPresenter(presenter)
        }
        (pagerAdapter?.getFragment(commentPosition) as? PlanRaiseCommentFragment)?.setWishDetail(wishDetail)
        // 是否已经成功或者失败
        val finished = wishDetail.isFinished
        // 是否可以支持
        val isSupport = wishDetail.status == 3
        // The collapsed toolbar title is the author's nickname, which appears once the offset
        // listener enables the title.
        collapsingToolbar?.title = wishDetail.user?.nickname
        supportView?.isEnabled = isSupport
        collectView?.isSelected = wishDetail.isCollected
        // A finished state takes priority over the status check, showing the success or failure
        // label and icon whatever the status is. Otherwise status 3 shows "立即支持" and any other
        // status shows "审核中".
        if(finished) {
            supportBottomText?.text = if(wishDetail.isSucceeded) "募集成功" else "募集失败"
            supportBottomText?.setCompoundDrawablesWithIntrinsicBounds(if(wishDetail.isSucceeded) R.drawable.ic_wish_success_bottom else
                R.drawable.ic_wish_failed_bottom, 0, 0, 0)
        } else {
            supportBottomText?.text = if(isSupport) "立即支持" else "审核中"
            supportBottomText?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wish_progress_bottom, 0, 0, 0)
        }
        (findViewById<WishIntroductionView>(R.id.view_wish_detail)).apply {
            setData(wishDetail)
            setPresenter(presenter)
        }
        // When the screen was launched with support set to true, the support dialog opens once
        // after the first detail arrives, so it is built with loaded data.
        if(showSupportOnStart) {
            showSupportOnStart = false
            supportDialog.show()
        }

    }

    override fun showSupportProgress(wishDetail: WishDetailEntity) {
        (findViewById<WishIntroductionView>(R.id.view_wish_detail)).bindWishProgress(wishDetail)
    }

    override fun showCollected(collected: Boolean) {
        // After updating the button, the plan id and the new state are broadcast locally under
        // "wish_collect_changed" to any registered receiver.
        collectView?.isSelected = collected
        var intent = Intent("wish_collect_changed")
        intent.putExtra("p_id", planId)
        intent.putExtra("collected", collected)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    override fun createContetntView(): Int {
       // Supplies the layout id that the base activity inflates.
       return R.layout.activity_wish_detail
    }

    override fun startVideo(url: String) {
       // Opens the given video URL in the player through AppNavigator.
       AppNavigator.openSvPlayer(this, url)
    }

}
