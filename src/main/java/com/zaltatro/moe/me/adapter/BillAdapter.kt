/*
 * Renders bill entries as rows showing a description, the creation date as yyyy-MM-dd and an
 * amount whose trailing icon and text color depend on moneyType. Four icon drawables are loaded
 * from the application context on first use, sized once and then reused by every row. Types 2 and
 * 3 get the coupon icon, a fixed color and no added plus sign. Other types get a signed amount
 * colored by its sign, with an icon only for types 0, 1 and 4.
 */
package com.zaltatro.moe.me.adapter

import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.ViewGroup
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.common.kotlin.dpToPxInt
import com.zaltatro.moe.me.entity.BillEntity
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil
import kotlin.LazyThreadSafetyMode

class BillAdapter(data: List<BillEntity>?) : BaseRecyclerAdapter<BillEntity, CommonViewHolder>(data) {
    /**
     * LazyThreadSafetyMode.NONE skips locking, so the first access must come from a single thread.
     * Bounds are set here because setCompoundDrawables draws with the drawable's current bounds,
     * and an unsized drawable would show as zero size.
     */
    private val couponIcon: Drawable? by lazy(LazyThreadSafetyMode.NONE) {
        ContextCompat.getDrawable(MyApplication.getContext(), R.drawable.ic_bill_cupon)?.also {
            it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
        }
    }
    private val lollyIcon: Drawable? by lazy(LazyThreadSafetyMode.NONE) {
        ContextCompat.getDrawable(MyApplication.getContext(), R.drawable.ic_wallet_lolly_small)?.also {
            it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight)
        }
    }
    /**
     * Unlike the coupon and lolly icons, macaron and donut are forced to a 12dp square instead of
     * their intrinsic size.
     */
    private val macaronIcon: Drawable? by lazy(LazyThreadSafetyMode.NONE) {
        ContextCompat.getDrawable(MyApplication.getContext(), R.drawable.ic_wallet_macaron)?.also {
            it.setBounds(0, 0, dpToPxInt(12), dpToPxInt(12))
        }
    }
    private val donutIcon: Drawable? by lazy(LazyThreadSafetyMode.NONE) {
        ContextCompat.getDrawable(MyApplication.getContext(), R.drawable.ic_donut)?.also {
            it.setBounds(0, 0, dpToPxInt(12), dpToPxInt(12))
        }
    }

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup?, viewType: Int): CommonViewHolder {
        val convertView = inflater.inflate(R.layout.item_bill, parent, false)
        return CommonViewHolder(convertView)
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val entity = getItem(position)
        val moneyType = entity.moneyType
        val tvDesc = holder.getTextView(R.id.tv_bill_desc)
        val tvDate = holder.getTextView(R.id.tv_bill_date)
        val tvMoney = holder.getTextView(R.id.tv_bill_money)
        tvDesc.text = entity.desc
        tvDate.text = DateTimeUtil.formatDateWith(entity.getCreateAtDate(), "yyyy-MM-dd")

        // Plain %.2f adds no plus sign: 5 shows as "5.00", while a negative amount still shows its
        // minus, as "-5.00".
        if (moneyType == 2 || moneyType == 3) {
            tvMoney.setCompoundDrawables(null, null, getCouponDrawable(), null)
            tvMoney.setTextColor(ContextCompat.getColor(tvMoney.context, R.color.b_color_c12a))
            // 优惠券不显示正负号
            tvMoney.text = String.format("%.2f", entity.money)
        } else {
            // Any moneyType other than 0, 1 and 4 maps to null, so no icon is shown for it.
            val icon = when (moneyType) {
                0 -> getLollyDrawable()
                1 -> getMacaronDrawable()
                4 -> getDonutDrawable()
                else -> null
            }
            // Passing null also clears an icon left over from the item this recycled holder showed
            // before.
            tvMoney.setCompoundDrawables(null, null, icon, null)
            // 设置带有正负号的金额
            tvMoney.text = String.format("%+.2f", entity.money)

            // 如果money小于0，字体变成C53，否则是C8
            if (entity.money < 0) {
                tvMoney.setTextColor(ContextCompat.getColor(tvMoney.context, R.color.b_color_c53))
            } else {
                // Zero takes this branch, so an amount of 0 shows as "+0.00" in C8, while -3.5
                // shows as "-3.50" in C53.
                tvMoney.setTextColor(ContextCompat.getColor(tvMoney.context, R.color.b_color_c8))
            }
        }
    }

    /**
     * These getters only return the lazy fields, and the first call for each one loads and sizes
     * its drawable.
     */
    private fun getCouponDrawable() = couponIcon

    private fun getLollyDrawable() = lollyIcon

    private fun getMacaronDrawable() = macaronIcon

    private fun getDonutDrawable() = donutIcon
}
