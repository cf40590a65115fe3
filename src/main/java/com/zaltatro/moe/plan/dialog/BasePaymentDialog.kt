/*
 * Abstract base for recharge dialogs. onCreate inflates the subclass layout from getLayoutRes and
 * then runs initViews, which wires up a three-column RechargeAdapter grid, the two payment option
 * views and a colored agreement line. The layout must therefore supply rv, fl_wechat_pay,
 * fl_alipay and text. The payment choice is kept in selectedPayment and shown by toggling
 * isSelected on paymentViews, where fl_wechat_pay is index 0 and fl_alipay is index 1.
 */
package com.zaltatro.moe.plan.dialog

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.OnItemClickListener
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.base.utils.SpanUtils
import com.zaltatro.moe.common.GridSpacingItemDecoration
import com.zaltatro.moe.common.dialog.MoeDialog
import com.zaltatro.moe.common.kotlin.dpToPxInt
import com.zaltatro.moe.plan.adapter.RechargeAdapter

import kotlinx.android.extensions.CacheImplementation
import kotlinx.android.extensions.ContainerOptions

@ContainerOptions(CacheImplementation.SPARSE_ARRAY)
abstract class BasePaymentDialog(context: Context, themeResId: Int) : MoeDialog(context, themeResId), View.OnClickListener, OnItemClickListener {
    protected var paymentIndex: Int = 0
        private set
    protected val wechatIndex: Int = 1
    protected var adapter: RechargeAdapter? = null
        private set
    private lateinit var paymentViews: Array<View>
    /**
     * Starts at -1, which matches no index, so the first selectPayment call from initViews always
     * marks a view.
     */
    protected var selectedPayment = -1
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutRes())
        initViews()
    }

    protected abstract fun getLayoutRes(): Int

    protected open fun initViews() {
        val context = getContext()
        val rv = findViewById<RecyclerView>(R.id.rv)
        val layoutManager = GridLayoutManager(context, 3)
        rv.layoutManager = layoutManager
        adapter = RechargeAdapter(-1)
        adapter?.setOnItemClickListener(this)
        rv?.adapter = adapter
        val screenW = ScreenUtils.getScreenWidth(context)
        val hPadding = dpToPxInt(32)
        val leftRightPadding = hPadding
        val width = dpToPxInt(100) * 3
        val recyclerWidth = width
        // Splits the width left after 32dp of padding and three 100dp cells into two gaps; at
        // 1080px and density 3 that is (1080 - 96 - 900) / 2 = 42px.
        val spacing = (screenW - leftRightPadding - recyclerWidth) / 2
        rv?.addItemDecoration(GridSpacingItemDecoration(3, spacing, dpToPxInt(15), false))

        rv?.itemAnimator = null
        findViewById<View>(R.id.fl_wechat_pay).setOnClickListener(this)
        findViewById<View>(R.id.fl_alipay).setOnClickListener(this)

        val textView = findViewById<TextView>(R.id.text)
        val builder = SpannableStringBuilder("充值即同意")
                .append(SpanUtils.buildColorText(0xFF5795FE.toInt(), "《Okapi马卡龙充值服务协议》"))
        textView.text = builder
        val views = arrayOf(findViewById<View>(R.id.fl_wechat_pay), (findViewById<View>(R.id.fl_alipay)))
        val paymentViews = views
        // Must be assigned before selectPayment runs, because selectPayment reads this lateinit
        // array.
        this.paymentViews = paymentViews
        selectPayment(paymentIndex)
    }

    override fun onItemClick(parent: ViewGroup, view: View, position: Int, id: Long) {
    }

    override fun onClick(v: View) {
        when (v.id) {
            // paymentIndex is 0 and wechatIndex is 1, so each click selects the view at its own
            // position in paymentViews.
            R.id.fl_wechat_pay -> selectPayment(paymentIndex)
            R.id.fl_alipay -> selectPayment(wechatIndex)
        }
    }

    // The index is a position in paymentViews
    protected fun selectPayment(index: Int) {
        // Skips a choice that is already active, so repeated taps do no work.
        if (selectedPayment == index) {
            return
        }
        selectedPayment = index
        // Exactly one view ends up selected when index is 0 or 1; any other index clears both.
        paymentViews.forEachIndexed { i, view ->
            view.isSelected = i == index
        }
    }
}
