/*
 * Shows a full-screen purchase prompt for work images, with a cover, a price, a title and badge
 * chosen from picType, the macaron balance and a recharge entry. Callers store data through
 * setPayInfo, setPayClickListener and setMacaron, and bindViews copies it into the layout once
 * during onCreate. The first two must therefore be called before the dialog is first shown. The
 * recharge row opens a RechargeDialog that is created on first use and reused afterwards.
 * macaronPending makes that dialog receive the balance on its first opening, and again only after
 * setMacaron has changed the value.
 */
package com.zaltatro.moe.plan.dialog

import android.content.Context
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zaltatro.moe.R
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.utils.NumberUtils
import com.zaltatro.moe.base.utils.SpanUtils
import com.zaltatro.moe.common.dialog.MoeDialog
import com.zaltatro.moe.widget.BoldTextView
import com.zaltatro.moe.widget.FrescoDraweeView
import com.zaltatro.moe.widget.TouchBlocker

class BuyImageDialog(context: Context) : MoeDialog(context, R.style.AppCompat_Dialog_FullScreen) {

    /**
     * Created on the first showPayDialog call and kept for every later call.
     */
    private var payDialog: RechargeDialog? = null
    private var macaron = 0f
    private var coverUrl: String? = null
    private var priceText: CharSequence? = null
    private var payClickListener: View.OnClickListener? = null
    /**
     * Handed to RechargeDialog only when it is created, so setting it after the first recharge
     * opening does not reach that dialog.
     */
    private var payCallback: (() -> Unit)? = null
    /**
     * Starts true so the first opened RechargeDialog gets the balance; it is cleared once the
     * balance has been handed over.
     */
    private var macaronPending = true
    /**
     * 图片类型，-1为全套，1为单张，大于1为多张
     */
    private var picType: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_plan_work_buy_img)
        bindViews()
    }

    fun setPayCallback(payCallback: (() -> Unit)?) {
        this.payCallback = payCallback
    }

    fun setPayInfo(coverUrl: String?, priceText: CharSequence?, picType: Int) {
        this.coverUrl = coverUrl
        this.priceText = priceText
        this.picType = picType
    }

    /**
     * A value equal to the current one is ignored, so the pending flag is raised only on a real
     * change. The safe call skips the label while the view is not found, and bindViews writes the
     * stored value once the layout is set.
     */
    fun setMacaron(macaron: Float) {
        if (this.macaron != macaron) {
            this.macaron = macaron
            macaronPending = true
            findViewById<TextView>(R.id.tv_macaron)?.let { tv ->
                tv.text = NumberUtils.formatFloat(this.macaron)
            }
        }
    }

    fun setPayClickListener(listener: View.OnClickListener?) {
        payClickListener = listener
    }

    private fun bindViews() {
        val onClickListener = View.OnClickListener { v ->
            when (v.id) {
                R.id.touch_outside -> if (isShowing) cancel()
                R.id.text -> AppNavigator.openRechargeRulePage(context)
                R.id.ll_recharge -> showPayDialog()
            }
        }
        findViewById<View>(R.id.touch_outside).setOnClickListener(onClickListener)
        findViewById<ConstraintLayout>(R.id.content).setOnTouchListener(TouchBlocker())
        // For example, picType 3 falls to the last branch and gives the title 作品3张图片, the 多张 badge
        // and a visible decorator. Values 0 and below -1 match no branch and keep what the layout
        // defines.
        when {
            picType == 1 -> {
                findViewById<BoldTextView>(R.id.tv_title).text = "作品单张图片"
                findViewById<TextView>(R.id.tv_buy_type)?.run {
                    setBackgroundResource(R.drawable.bg_buy_photo_cover_single)
                    text = "单张"
                }
                findViewById<View>(R.id.v_cover_decorator).run {
                    visibility = View.GONE
                }
            }
            picType == -1 -> {
                findViewById<BoldTextView>(R.id.tv_title).text = "作品全套图片"
                findViewById<TextView>(R.id.tv_buy_type)?.run {
                    setBackgroundResource(R.drawable.bg_buy_photo_cover_full_set)
                    text = "全套"
                }
                findViewById<View>(R.id.v_cover_decorator).run {
                    visibility = View.VISIBLE
                }
            }
            picType > 1 -> {
                findViewById<BoldTextView>(R.id.tv_title).text = String.format("作品%d张图片", picType)
                findViewById<TextView>(R.id.tv_buy_type)?.run {
                    setBackgroundResource(R.drawable.bg_buy_photo_cover_multi)
                    text = "多张"
                }
                findViewById<View>(R.id.v_cover_decorator).run {
                    visibility = View.VISIBLE
                }
            }
        }
        findViewById<FrescoDraweeView>(R.id.dv_cover).setImageURIWithIntrinsicSize(coverUrl)
        findViewById<TextView>(R.id.tv_macaron).text = NumberUtils.formatFloat(macaron)
        findViewById<LinearLayout>(R.id.ll_recharge).setOnClickListener(onClickListener)
        findViewById<TextView>(R.id.text).setOnClickListener(onClickListener)
        // Binds whatever listener is stored at this moment; calling setPayClickListener after
        // onCreate does not rebind the pay button.
        findViewById<TextView>(R.id.tv_pay).setOnClickListener(payClickListener)
        findViewById<BoldTextView>(R.id.tv_price).text = priceText
        findViewById<TextView>(R.id.text).text = SpannableStringBuilder("支付即同意")
            .append(SpanUtils.buildColorText(0xFF5795FE.toInt(), "《cosama马卡龙充值服务协议》"))
    }

    /**
     * Reuses the existing RechargeDialog when there is one. In both branches the balance is pushed
     * after show(), and only while macaronPending is set.
     */
    fun showPayDialog() {
        payDialog.let {
            if (it == null) {
                payDialog = RechargeDialog(context).apply {
                    rechargeSuccessCallback = payCallback
                    show()
                    if (macaronPending) {
                        macaronPending = false
                        showBalance(macaron)
                    }
                }
            } else {
                it.show()
                if (macaronPending) {
                    macaronPending = false
                    it.showBalance(macaron)
                }
            }
        }
    }
}
