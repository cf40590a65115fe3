/*
 * Shows one work's comments on a two-tab pager: supporter reviews at index 0 and work discussion
 * at index 1. Callers start it through the companion functions with either a train id or a ready
 * PlanWorkCommentParams. When no params arrive, initViews requests the work detail and
 * onLogicCallback turns the reply into params. Both paths end in setupFragments, which fills the
 * pager and on each scroll hands touch events or dialog permission to one fragment. fromSource
 * lives in the companion, so every instance shares it and each initViews overwrites it.
 */
package com.zaltatro.moe.plan.ui

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.SingBaseCompatActivity
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.ListJsonParser
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.SingViewPagerAdapter
import com.zaltatro.moe.base.utils.EmptyTipsHelper
import com.zaltatro.moe.common.RetrofitApiClient
import com.zaltatro.moe.common.kotlin.bindOwnerCallback
import com.zaltatro.moe.common.kotlin.filterCode
import com.zaltatro.moe.common.kotlin.offsetBy200
import com.zaltatro.moe.common.kotlin.setGone
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.plan.api.PlanApi
import com.zaltatro.moe.plan.entity.PlanWorkCommentParams
import com.zaltatro.moe.plan.entity.WishPhotoDetailEntity
import com.zaltatro.moe.widget.magicIndicator.MagicIndicatorHelper
import kotlinx.android.synthetic.main.activity_plan_work_comment.*
import kotlin.LazyThreadSafetyMode.NONE

/**
 * 作品操评活动页面
 */
class PlanWorkCommentActivity : SingBaseCompatActivity() {

    companion object {
        /**
         * Request code passed to bindOwnerCallback; onLogicCallback treats the offsetBy200 form of
         * it as success and its filterCode form as failure.
         */
        const val REQ_GET_DETAIL_CODE = 101
        const val KEY_TRAINID = "KEY_TRAINID"
        const val KEY_PARAMS = "KEY_PARAMS"
        //打开那个tab
        const val KEY_MAIN_INDEX = "KEY_MAIN_INDEX"
        //进入来源
        const val KEY_FROM = "KEY_FROM"
        //作品讨论的INDEX
        const val MAIN_INDEX_TAB_DISCUSS = 1

        //进入来源
        var fromSource:String = ""
        /**
         * 通过ID跳转，需要从作品ID请求详情
         */
        fun launchByTrainId(context: Context?, trainId: String?, mainIndex: Int,from:String) {
            // Sends no params, so the activity must fetch the detail itself; with a null context
            // the safe call starts nothing.
            val intent = Intent(context, PlanWorkCommentActivity::class.java)
            intent.putExtra(KEY_MAIN_INDEX, mainIndex)
            intent.putExtra(KEY_TRAINID, trainId)
            intent.putExtra(KEY_FROM,from)
            context?.startActivity(intent)
        }

        /**
         * 通过传入参数跳转，不需要请求详情
         */
        fun launchByParams(context: Context?, params: PlanWorkCommentParams?,from:String) {
            // Puts no KEY_MAIN_INDEX extra, so mainIndex reads 0 here and the starting tab comes
            // from params.mainTabIndex instead.
            val intent = Intent(context, PlanWorkCommentActivity::class.java)
            intent.putExtra(KEY_PARAMS, params)
            intent.putExtra(KEY_FROM,from)
            context?.startActivity(intent)
        }
    }

    /**
     * Created on first use, which happens only on the detail-request path in initViews; NONE skips
     * lazy's locking.
     */
    private val planApi: PlanApi by lazy(NONE) {
        RetrofitApiClient.getInstance().createService(PlanApi::class.java)
    }

    /**
     * Used only in onLogicCallback, to hide the tips or show the network-error state.
     */
    private val loadingHelper: EmptyTipsHelper by lazy {
        EmptyTipsHelper(delegate)
    }

    /**
     * Order must match tabTitles: index 0 is the support fragment, index 1 the discussion
     * fragment, as the page listener assumes.
     */
    private val fragments = arrayListOf<Fragment>()
    /**
     * Assigned only in setupFragments; the page listener reads both, which is safe because it is
     * registered after they are set.
     */
    lateinit var planWorkSupportCommentFragment : PlanWorkSupportCommentFragment
    lateinit var planWorkDiscussFragment : PlanWorkDiscussFragment

    private val tabTitles = listOf("支持者评价", "作品讨论")
    //默认 支持者评价 第一个位置
    private var mainIndex:Int? = null

    override fun creatLogic(): BaseLogic {
        return newLogic()
    }

    protected fun newLogic(): ListJsonParser {
        return ListJsonParser(TAG, this)
    }

    override fun findViews() {
        findViewById<View>(R.id.titlebar_left_imagebtn).setOnClickListener { finish() }
    }

    override fun initViews() {
        if (intent == null) {
            showToast("数据有误")
            finish()
            return
        }
        // A missing KEY_TRAINID falls back to params.trainId, so launchByParams only needs the
        // params object; with neither present the screen closes.
        val params = intent.getParcelableExtra<PlanWorkCommentParams?>(KEY_PARAMS)
        var trainId = intent.getStringExtra(KEY_TRAINID)
        fromSource = intent.getStringExtra(KEY_FROM)?:""
        // Set before any request, so the detail path builds params with the launch index, e.g.
        // mainIndex 1 opens the discussion tab.
        mainIndex = intent.getIntExtra(KEY_MAIN_INDEX,0)
        if (TextUtils.isEmpty(trainId) && params != null) {
            trainId = params.trainId
        }

        if(TextUtils.isEmpty(trainId)){
            showToast("数据有误")
            finish()
            return
        }
        // Without params the fragments wait for the detail reply; with params the loading layout
        // is hidden and the tabs are built at once.
        if (params == null) {
            planApi.getReturnImgDetail(mapOf("train_id" to trainId)).bindOwnerCallback(this, this, REQ_GET_DETAIL_CODE)
        } else {
            work_comment_loading_layout.setGone()
            setupFragments(params)
        }
    }

    private fun setupFragments(params: PlanWorkCommentParams) {
        planWorkSupportCommentFragment = PlanWorkSupportCommentFragment.newInstance(params)
        planWorkDiscussFragment = PlanWorkDiscussFragment.newInstance(params)

        fragments.add(planWorkSupportCommentFragment)
        fragments.add(planWorkDiscussFragment)
        vp.adapter = SingViewPagerAdapter(supportFragmentManager, fragments)
        // With two pages this keeps both fragments alive, so the listener's calls reach the
        // fragment that is off screen too.
        vp.offscreenPageLimit = fragments.size
        MagicIndicatorHelper.setupScaledIndicator(
                R.color.b_color_t2,
                R.color.b_color_t1,
                R.color.b_color_c33,
                20, 15, 8, 0, -10,
                this,
                magic_indicator,
                vp,
                tabTitles, null,true
        )
        // Index 0 is already the pager's default page, so only a positive index needs to move it.
        if (params.mainTabIndex > 0)
            vp.currentItem = params.mainTabIndex

        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // position is the leftmost visible page. While dragging from page 0 to page 1 it stays
                // 0, so the support fragment keeps its events and the discuss dialog stays blocked
                // until page 1 fills the screen.
                if(position == 0){
                    planWorkSupportCommentFragment.setEventsEnabled(true)
                    planWorkDiscussFragment.canShowDialog = false
                }else if(position == 1){
                    planWorkSupportCommentFragment.setEventsEnabled(false)
                    planWorkDiscussFragment.canShowDialog = true
                }
            }

            override fun onPageSelected(position: Int) {}

            override fun onPageScrollStateChanged(state: Int) {}

        })
    }

    override fun onLogicCallback(geter: UIGeter?, callbackCode: Int) {
        if (callbackCode == REQ_GET_DETAIL_CODE.offsetBy200()) {
            // The loading layout hides after 1000 ms, while the tips helper hides at once; the ?.
            // calls tolerate a missing view at that moment.
            work_comment_loading_layout?.postDelayed({
                work_comment_loading_layout?.setGone()
            }, 1000)
            loadingHelper.hide()
            val data = geter?.getReturnObject()
            // Any reply that is null or not a WishPhotoDetailEntity shows the network-error state,
            // and no tabs are built.
            if (data != null && data is WishPhotoDetailEntity) {

                // Count fields from the detail reply are converted with toInt() before they go
                // into the params.
                val params = PlanWorkCommentParams(
                        mainTabIndex = mainIndex?:1,
                        trainId = data.trainId,
                        supportCommentCount = data.scoreReplyCount.toInt(),
                        supportCommentScore = data.goodScoreRate,
                        discussCommentCount = data.replyCount.toInt(),
                        userId=data.userId

                )
                setupFragments(params)
            } else {
                loadingHelper.showNetError()
            }
        }else if(callbackCode == filterCode(REQ_GET_DETAIL_CODE, callbackCode)){
            work_comment_loading_layout?.setGone()
            loadingHelper.showNetError()
        }
    }

    override fun addListeners() {}

    override fun beginAction() {}

    override fun createContetntView(): Int {
        return R.layout.activity_plan_work_comment
    }

    override fun getCreateData(data: Intent?) {}

}
