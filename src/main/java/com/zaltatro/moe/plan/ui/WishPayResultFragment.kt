/*
 * Shows the outcome of a wish payment order and lets the user share it or move on to other
 * screens. initData builds a WishOrderPresenter from a countdown loading view, an error tips view
 * and the saved order values, then starts it. The presenter later calls onShareResult, which sets
 * the paid or failed text and the amount. addListeners picks the result icon from the pay type and
 * routes clicks to navigation or a ShareDialog. The presenter is created in initData and released
 * in onDestroyView, and the companion's Bundle uses the same keys that initData reads.
 */
package com.zaltatro.moe.plan.ui

import android.os.Bundle
import android.view.View
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.BaseCompatFragment
import com.zaltatro.moe.base.TipsStubView
import com.zaltatro.moe.order.entity.OrderStatusEntity
import com.zaltatro.moe.plan.dialog.ShareDialog
import com.zaltatro.moe.plan.entity.WishShareEntity
import com.zaltatro.moe.plan.logic.WishOrderPresenter
import com.zaltatro.moe.plan.logic.WishShareContract
import kotlinx.android.synthetic.main.fragment_wish_pay_result.*
import kotlin.LazyThreadSafetyMode

class WishPayResultFragment : BaseCompatFragment(), WishShareContract.Callback {
    private var presenter: WishShareContract.Presenter? = null
    /**
     * The same value drives the helper's countdown and, times 1000, the presenter's duration in
     * milliseconds, so 5 becomes 5000L.
     */
    private val countDownSeconds = 5

    /**
     * Built on first access with no locking, and it captures pb, tv_count_down, loading and
     * content, so it must first be touched after the view exists; initData is where that happens.
     */
    private val countDownLoadingView by
        lazy (LazyThreadSafetyMode.NONE) {
            CountDownHelper(
                countDownSeconds,
                pb,
                tv_count_down,
                loading,
                content)
        }

    override fun getLayoutId(): Int = R.layout.fragment_wish_pay_result

    /**
     * -1 means no icon; only 1 and 2 set a drawable in addListeners, and getInt returns 0 for a
     * missing "pay" key, which also matches neither branch.
     */
    private var payType = -1

    override fun initData(savedInstanceState: Bundle?) {
        // Values are read from savedInstanceState; with a null bundle, orderId falls back to an
        // empty string, share to null, and payType stays -1.
        if (savedInstanceState != null) {
            payType = savedInstanceState.getInt("pay")
        }
        val tips = TipsStubView(vs_error, content)
        // The retry runs the same two presenter calls as start-up, in the same order.
        tips.setErrorClickListener(View.OnClickListener {
            presenter?.shareLink()
            presenter?.loadShareInfo()
        })
        presenter = WishOrderPresenter(
            this,
            countDownLoadingView,
            tips,
            savedInstanceState?.getString("orderId") ?: "",
            savedInstanceState?.getParcelable("share"),
            countDownSeconds * 1000L
        ).apply {
            shareLink()
            loadShareInfo()
        }
    }

    override fun addListeners() {
        super.addListeners()
        if (payType == 1) {
            tv_pay_result.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.ic_alipay_result,
                0,
                0
            )
        } else if (payType == 2) {
            tv_pay_result.setCompoundDrawablesWithIntrinsicBounds(
                0,
                R.drawable.ic_wechat_pay_result,
                0,
                0
            )
        }
        // One listener is shared by the three views and dispatches on view id.
        val onClickListener = View.OnClickListener { view ->
            when (view.id) {
                R.id.tv_pay_result_more_wish -> {
                    StatsReporter.trackClick20090()
                    // The host activity is finished before navigating, so this result screen does
                    // not stay on the back stack.
                    activity?.finish()
                    AppNavigator.openPlanDetail(view.context, "支付结果")
                }
                R.id.tv_pay_result_view_my_supports -> {
                    StatsReporter.trackClick20089()
                    activity?.finish()
                    AppNavigator.openMyJoinedPlans(view.context, "支付结果")
                }
                R.id.fl_pay_result_share ->{
                    StatsReporter.trackClick20091()
                    // Returns from the listener when the fragment is detached, so no dialog is
                    // shown.
                    val context = context ?: return@OnClickListener
                    // Nothing opens if the presenter has no share entity yet.
                    presenter?.getShareEntity()?.let {
                        ShareDialog(context, it).show()
                    }
                }
            }
        }
        tv_pay_result_more_wish.setOnClickListener(onClickListener)
        tv_pay_result_view_my_supports.setOnClickListener(
            onClickListener
        )
        fl_pay_result_share.setOnClickListener(onClickListener)
    }

    override fun onShareResult(orderStatus: OrderStatusEntity) {
        if (orderStatus.isPaid()) {
            tv_pay_result.setText(R.string.label_pay_success)
            text.setText(R.string.label_wish_pay_total_money)
            // Sharing is only offered when the presenter has share info
            fl_pay_result_share.visibility =
                    if (presenter?.getShareEntity() != null) View.VISIBLE else View.GONE
            tv_pay_result_share.visibility =
                    if (presenter?.getShareEntity() != null) View.VISIBLE else View.GONE
        } else {
            tv_pay_result.setText(R.string.label_pay_failed)
        }
        // The amount is shown in both branches; "¥%,.2f" groups thousands and keeps two decimals,
        // so 12345.5 becomes "¥12,345.50" in the default locale.
        tv_pay_result_money.text =
                String.format("¥%,.2f", orderStatus.trainMoney)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter was handed views in initData, so it is released together with the view.
        presenter?.release()
    }

    companion object {

        @JvmStatic
        fun createArguments(orderId: String?, payType: Int, share:WishShareEntity?): Bundle {
            val bundle = Bundle()
            bundle.putString("orderId", orderId)
            bundle.putInt("pay", payType)
            bundle.putParcelable("share", share)
            return bundle
        }
    }
}
