/*
 * A full-screen dialog lets the user pick a gift from a four-column grid and a count, checks the
 * matching balance, writes the choice into the current ReplyTarget and submits it through a lazily
 * built presenter. Its presenter callbacks fill the grid and update balances. When onMoneyLoaded
 * reports money while a gift is selected, the dialog hides the picker panel and plays a result:
 * either a scaled still image followed by a delay, or a server-provided animation. In both cases a
 * templated message is shown and the dialog is then dismissed. The shared state is rewardCount,
 * the adapter's selectedPosition, the two balances and resultShowing.
 */
package com.zaltatro.moe.plan.dialog

import android.content.Context
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.constraint.ConstraintLayout
import android.support.constraint.Group
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.fresco.animation.drawable.AnimatedDrawable2
import com.facebook.imagepipeline.image.ImageInfo
import com.zaltatro.fanxing.core.widget.MarqueeTextView
import com.zaltatro.moe.R
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.LoadingContentSwitcher
import com.zaltatro.moe.base.TipsStubView
import com.zaltatro.moe.base.ToastPresenter
import com.zaltatro.moe.base.utils.NumberUtils
import com.zaltatro.moe.base.utils.SpanUtils
import com.zaltatro.moe.common.GridSpacingItemDecoration
import com.zaltatro.moe.common.LoadingDialogController
import com.zaltatro.moe.common.dialog.MoeDialog
import com.zaltatro.moe.common.kotlin.dpToPxInt
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.me.entity.MoneyEntity
import com.zaltatro.moe.me.widget.FilterMenuPopupWindow
import com.zaltatro.moe.plan.adapter.PresentAdapter
import com.zaltatro.moe.plan.entity.GiftEntity
import com.zaltatro.moe.plan.entity.ReplyTarget
import com.zaltatro.moe.plan.logic.PlanDataContract
import com.zaltatro.moe.plan.logic.PlanDataPresenterImpl
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.widget.FrescoDraweeView
import com.zaltatro.moe.widget.LinearLayoutLoading
import com.zaltatro.moe.widget.ResizeDrawableTextView
import com.zaltatro.moe.widget.TouchBlocker
import com.zaltatro.moe.widget.listener.AnimationLoopLimiter

class PresentDialog(context: Context) : MoeDialog(context, R.style.AppCompat_Dialog_FullScreen), PlanDataContract.PlanDataView {

    /**
     * onCancel fires from showResult when a result starts, and onConfirm fires from
     * resetAndDismiss just before dismissal. onConfirm has an empty default body, so an
     * implementer only has to provide onCancel.
     */
    interface PresentDialogListener {
        fun onConfirm() {}
        fun onCancel()
    }

    /**
     * These are the balances checked in sendReward: macaron covers gifts with coinType 2 and lolly
     * covers coinType 1. They are written only through updateCurrency.
     */
    private var macaron = 0F
    private var lolly = 0F
    private var plan: ReplyTarget? = null
    private var presenter: PlanDataContract.PlanDataPresenter? = null
    private var planAdapter: PresentAdapter? = null
    private var tipDialog: RechargeDialog? = null
    private var countPopup: FilterMenuPopupWindow? = null
    /**
     * This is read only when showTipDialog first builds the RechargeDialog, so it must be set
     * before the first recharge is shown to take effect.
     */
    private var onTipDismiss: (() -> Unit)? = null
    private var onDataLoaded: (() -> Unit)? = null
    private var resultCallback: PresentDialogListener? = null
    /**
     * This is true while a result is on screen, and it stops the outside tap from cancelling the
     * dialog mid-animation.
     */
    private var resultShowing = false
    /**
     * It is created on first use in showResultText's end action; onStop clears its pending
     * dismiss.
     */
    private var handler: Handler? = null

    /**
     * These helpers look up views by id, so they must not be read before setContentView runs in
     * onCreate. getPresenter hands all four to the presenter.
     */
    private val loadingHolder: LoadingContentSwitcher by lazy(LazyThreadSafetyMode.NONE) {
        LoadingContentSwitcher(findViewById<LinearLayoutLoading>(R.id.loading_root), findViewById<Group>(R.id.group_content))
    }
    private val loadingDialog by lazy(LazyThreadSafetyMode.NONE) {
        LoadingDialogController(context, R.style.new_loding_noDim, false)
    }
    private val errorView by lazy(LazyThreadSafetyMode.NONE) {
        // The error view's retry action reloads the gift list through the same presenter.
        TipsStubView(findViewById<ViewStub>(R.id.vs_error), findViewById(R.id.group_content)).also {
            it.setErrorClickListener {
                getPresenter().loadPlanList()
            }
        }
    }
    private val stateView by lazy(LazyThreadSafetyMode.NONE) {
        ToastPresenter(context)
    }

    /**
     * While firstShow is true, showTipDialog pushes the macaron balance into the recharge dialog.
     * It is cleared after one push and set again whenever macaron changes, so each change is
     * passed on once.
     */
    private var firstShow = true
    /**
     * This starts at 1, matching the popup's preselected last entry (1 to "一心一意").
     */
    private var rewardCount = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        // The layout has to exist before initViews and the lazy view lookups run. loadPlanList
        // then delivers the grid data to onPlanListLoaded.
        setContentView(R.layout.dialog_present)
        initViews()
        getPresenter().loadPlanList()
    }

    private fun initViews() {

        findViewById<View>(R.id.touch_outside).setOnClickListener {
            // An outside tap cancels only while the picker is visible, never during a result.
            if (isShowing && !resultShowing) {
                cancel()
            }
        }

        findViewById<ConstraintLayout>(R.id.content).setOnTouchListener(TouchBlocker())

        findViewById<RecyclerView>(R.id.rv).run {
            layoutManager = GridLayoutManager(this@PresentDialog.context, 4)
            val presentAdapter = PresentAdapter()
            planAdapter = presentAdapter
            // A click only records the position. sendReward and onMoneyLoaded read it later, and a
            // value below zero means nothing is chosen.
            presentAdapter.setOnItemClickListener { _, _, position, _ ->
                presentAdapter.selectedPosition = position
            }
            adapter = presentAdapter
            addItemDecoration(GridSpacingItemDecoration(4, 0, dpToPxInt(10), false))
            itemAnimator = null
        }

        // A single listener serves all four buttons by switching on the view id. Note that
        // tv_reward is attached through setOnSingleClickListener rather than setOnClickListener.
        val rechargeAction: View.OnClickListener = View.OnClickListener {
            when (it.id) {
                R.id.tv_recharge -> showTipDialog()
                R.id.fl_reward_count -> showCountPopup(it)
                R.id.tv_reward -> sendReward()
                R.id.tv_reward_rule -> AppNavigator.openFeedRulePage(context)
            }
        }

        findViewById<TextView>(R.id.tv_recharge).setOnClickListener(rechargeAction)
        findViewById<FrameLayout>(R.id.fl_reward_count).setOnClickListener(rechargeAction)
        findViewById<TextView>(R.id.tv_reward).setOnSingleClickListener(rechargeAction)
        findViewById<TextView>(R.id.tv_reward_rule).setOnClickListener(rechargeAction)


        // The fields may already hold values that updateCurrency stored before this layout
        // existed, so the initial texts are filled from them.
        findViewById<TextView>(R.id.tv_reward_count).setText(rewardCount.toString())

        findViewById<TextView>(R.id.tv_lolly).setText(NumberUtils.formatFloat(lolly))

        findViewById<ResizeDrawableTextView>(R.id.tv_macaron).setText(NumberUtils.formatFloat(macaron))

    }


    private fun showCountPopup(anchor: View) {
        val tvCount = findViewById<TextView>(R.id.tv_reward_count)
        // The popup and its adapter are built once and reused on later taps. Index 0 is the
        // custom-count entry with an empty label, and list.size - 1 preselects the entry for 1.
        if (countPopup == null) {
            val list = listOf(
                    0 to "",
                    1314 to "一生一世",
                    520 to "我爱你",
                    188 to "要抱抱",
                    66 to "一切顺利",
                    30 to "想你",
                    10 to "十全十美",
                    1 to "一心一意")
            val adapter = CountAdapter(list, list.size - 1)
            adapter.setOnItemClickListener { _, _, position, _ ->
                countPopup?.dismiss()
                // Position 0 opens the input dialog and leaves the adapter selection alone. Any
                // other position copies its number; for example, index 3 sets rewardCount to 188.
                if (position == 0) {
                    // 弹出输入框 自定义数量
                    showInputDialog()
                } else {
                    adapter.selectedPosition = position
                    rewardCount = list[position].first
                    tvCount.text = rewardCount.toString()
                }
            }


            countPopup = FilterMenuPopupWindow(anchor.context).apply {
                setAdapter(adapter)
                width = dpToPxInt(125)
                height = dpToPxInt(257)
                setMaskVisible(false)
                setDividerVisible(false)
                // tvCount stays selected only while the popup is open.
                setOnDismissListener { tvCount.isSelected = false }
                setRecyclerBackground(ContextCompat.getDrawable(anchor.context, R.drawable.bg_present_count))
            }
        }
        tvCount.isSelected = true
        countPopup!!.showAsDropDown(anchor, dpToPxInt(-29), 0)
    }

    private fun showInputDialog() {
        val inputDialog = InputConfirmDialog(context, R.style.AppCompat_Dialog_FullWidth_NoDim)
        // Input that is not an integer, is below 1 or is above 9999 only shows a toast and keeps
        // the dialog open. Valid input such as "25" closes it and becomes rewardCount.
        inputDialog.setConfirmListener { dlg, input ->
            val count = input.toIntOrNull()
            when {
                count == null -> "请输入正确数量".showToast()
                count < 1 -> "不能少于${1}个哦".showToast()
                count > 9999 -> "不能多于${9999}个哦".showToast()
                else -> {
                    dlg.dismiss()
                    findViewById<TextView>(R.id.tv_reward_count).text = count.toString()
                    rewardCount = count
                }
            }
        }.setHint("请输入投喂数量").show()

    }


    private fun sendReward() {
        val target = plan
        val adapter = planAdapter
        // The method needs a plan, an adapter and a selected gift; without any of them it returns
        // silently.
        if (target == null || adapter == null) {
            // 正常情况这里不可能会为null
            return
        }

        val position = adapter.selectedPosition
        if (position < 0) {
            return
        }
        val selectedGift = adapter.getItem(position)

        // 投喂总价
        val totalPrice = rewardCount * selectedGift.price
        // A macaron shortfall opens the recharge dialog, while a lolly shortfall only shows a
        // toast.
        if (totalPrice > macaron && selectedGift.coinType == 2) {
            "马卡龙不足，请先充值".showToast()
            showTipDialog()
            return
        }
        if (totalPrice > lolly && selectedGift.coinType == 1) {
            "小圆饼不足啦，快去做任务补充吧".showToast()
            return
        }

        // The gift id and count are written into the target before it is submitted.
        target.setRemarkAndSortType(selectedGift.giftId, rewardCount)

        getPresenter().submitPlan(target)
    }

    private fun showTipDialog() {
        var dialog = tipDialog
        // A single RechargeDialog is created lazily and reused for every later recharge tap.
        if (dialog == null) {
            dialog = RechargeDialog(context)
            dialog.rechargeSuccessCallback = onTipDismiss
            tipDialog = dialog
        }
        dialog.show()
        if (firstShow) {
            firstShow = false
            dialog.showBalance(macaron)
        }
    }

    fun setTipDismissCallback(onDismiss: (() -> Unit)?) {
        onTipDismiss = onDismiss
    }

    fun setDataCallback(onDataLoaded: (() -> Unit)?) {
        this.onDataLoaded = onDataLoaded
    }

    fun setResultCallback(callback: PresentDialogListener?) {
        this.resultCallback = callback
    }

    fun updateCurrency(newLolly: Float, newMacaron: Float) {
        // Each balance touches its view only when the value actually changes. The safe calls
        // tolerate a missing view.
        if (lolly != newLolly) {
            lolly = newLolly
            findViewById<TextView>(R.id.tv_lolly)?.text = NumberUtils.formatFloat(newLolly)
        }
        if (macaron != newMacaron) {
            macaron = newMacaron
            // A new macaron value re-arms firstShow so the recharge dialog receives it.
            firstShow = true
            findViewById<ResizeDrawableTextView>(R.id.tv_macaron)?.text = NumberUtils.formatFloat(newMacaron)
        }
    }

    fun setPlan(plan: ReplyTarget?) {
        this.plan = plan
    }

    private fun getPresenter(): PlanDataContract.PlanDataPresenter {
        if (presenter == null) {
            presenter = PlanDataPresenterImpl(this, loadingHolder, loadingDialog, errorView, stateView)
        }
        // onStop releases the presenter but keeps the reference, so the same instance is reused
        // after the dialog is shown again.
        return presenter!!
    }

    override fun onStart() {
        super.onStart()
        // Reopening the dialog always starts from the picker panel, with every result view hidden.
        resultShowing = false
        findViewById<FrescoDraweeView>(R.id.dv_result)?.visibility = View.GONE
        findViewById<MarqueeTextView>(R.id.tv_result)?.visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.content)?.visibility = View.VISIBLE
    }

    override fun onStop() {
        super.onStop()
        // This cancels a pending delayed dismiss from showResultText, then releases the presenter.
        handler?.removeCallbacksAndMessages(null)
        presenter?.release()
    }

    override fun onPlanListLoaded(list: List<GiftEntity>?) {
        planAdapter?.replaceAll(list)
    }

    override fun onMoneyLoaded(entity: MoneyEntity?) {
        // The balances are updated first. The return below then exits onMoneyLoaded entirely when
        // no gift is selected, so onDataLoaded is not invoked in that case.
        entity?.run {
            updateCurrency(entity.lolly, entity.macaron)
        }
        // 状态 可以为0 但不能为负
        planAdapter?.run {
            val position = selectedPosition
            if (position < 0) {
                return
            }
            val selectedGift = getItem(position)
            // 判断是要显示文字还是图片，文字和图片都为空不显示
            if (selectedGift.gifGiftUrl?.url.isNullOrEmpty()) {
                showResultText(selectedGift)
            } else {
                showResultImage(selectedGift)
            }
            onDataLoaded?.invoke()
        }
    }

    /**
     * 将要显示的资源改为文字投喂方式，该方式显示的资源实际为 [GiftEntity.giftImgUrl]
     */
    private fun showResultText(gift: GiftEntity) {
        // This path needs a non-empty giftImgUrl. The image grows to twice its size over 1500 ms,
        // then a 2000 ms delay runs before resetAndDismiss, so the whole result lasts about 3.5 s.
        val url = gift.giftImgUrl ?: return
        if (url.isEmpty()) {
            return
        }
        val runnable = Runnable { resetAndDismiss() }

        showResult(gift)

        findViewById<FrescoDraweeView>(R.id.dv_result)?.let { dv ->
            dv.setImageURI(url)
            dv.visibility = View.VISIBLE
            dv.animate().scaleX(2F).scaleY(2F).withEndAction {
                if (handler == null) {
                    handler = Handler(Looper.getMainLooper())
                }
                handler?.postDelayed(runnable, 2000)
            }.setDuration(1500)
                    .start()
        }
    }

    /**
     * 将要显示的资源改为下发动图实现的投喂方式,该方式显示的资源为 [GiftEntity.gifGiftUrl]
     */
    private fun showResultImage(gift: GiftEntity) {
        val url = gift.gifGiftUrl?.url
        val times = gift.gifPlayNum

        // This path needs a non-empty url and a gifPlayNum above zero; otherwise no result is
        // shown.
        if (url.isNullOrEmpty() || times <= 0) {
            return
        }

        findViewById<FrescoDraweeView>(R.id.dv_result)?.let { dv ->
            val controller = Fresco.newDraweeControllerBuilder()
                    .setUri(url)
                    .setOldController(dv.controller)
                    .setControllerListener(object : AnimationLoopLimiter(times) {
                        // The panel switches to the result text only once the image has loaded,
                        // not when the controller is set.
                        override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                            super.onFinalImageSet(id, imageInfo, animatable)
                            showResult(gift)
                        }

                        // When the animation stops, the dialog resets its result views and closes.
                        override fun onAnimationStop(drawable: AnimatedDrawable2) {
                            super.onAnimationStop(drawable)
                            resetAndDismiss()
                        }

                    }).build()

            dv.controller = controller
            dv.visibility = View.VISIBLE
        }
    }

    /**
     * onConfirm is called before dismissal. The scale is set back to 1 so the next still-image
     * result starts from normal size.
     */
    private fun resetAndDismiss() {
        resultCallback?.onConfirm()
        resultShowing = false
        findViewById<FrescoDraweeView>(R.id.dv_result)?.run {
            visibility = View.GONE
            scaleX = 1F
            scaleY = 1F
        }
        findViewById<MarqueeTextView>(R.id.tv_result)?.run {
            visibility = View.GONE
            text = ""
        }
        dismiss()
    }

    private fun showResult(gift: GiftEntity) {
        resultCallback?.onCancel()
        // resultShowing is set and the panel is hidden before the description check, so a gift
        // with no description still shows its image result with outside taps blocked.
        resultShowing = true
        findViewById<ConstraintLayout>(R.id.content)?.visibility = View.GONE
        val resultText = gift.giftSendDesc ?: return
        if (resultText.isEmpty()) {
            return
        }

        // This fixed ARGB color is used for all three substituted values.
        val color = 0xFFF8E71C.toInt()

        val buffer = SpannableStringBuilder()
        // The message starts with a 50 dp resource span, followed by the template text.
        buffer.append(SpanUtils.buildResourceSpan(dpToPxInt(50)))

        buffer.append(resultText)
        // Each placeholder is located again after the previous replacement, because replacing text
        // shifts the later indices. The added 6, 4 and 7 are the lengths of $From$, $To$ and
        // $Count$. Only the first occurrence of each is replaced; for example, "$From$ → $To$
        // $Count$" becomes nickname, toUserName, then "x" at size 17 and the count at size 24.
        var startIndex = buffer.indexOf("\$From\$")
        var endIndex = startIndex + 6
        if (startIndex >= 0) {
            buffer.replace(startIndex, endIndex, SpanUtils.buildColorText(color, MoeUserDao.getMoeUserEntity()?.nickname
                    ?: ""))
        }

        startIndex = buffer.indexOf("\$To\$")
        endIndex = startIndex + 4
        if (startIndex >= 0) {
            buffer.replace(startIndex, endIndex, SpanUtils.buildColorText(color, plan?.toUserName ?: ""))
        }

        startIndex = buffer.indexOf("\$Count\$")
        endIndex = startIndex + 7
        if (startIndex >= 0) {
            buffer.replace(startIndex, endIndex, SpanUtils.buildColorText(color, SpanUtils.buildAbsoluteSizeText(17, true, "x"), SpanUtils.buildAbsoluteSizeText(24, true, rewardCount.toString())))
        }

        findViewById<MarqueeTextView>(R.id.tv_result)?.let {
            it.visibility = View.VISIBLE
            // The text is assigned in a posted runnable, so it is applied on a later pass of the
            // view's queue, after the visibility change.
            it.post {
                it.text = buffer
            }
        }
    }
}
