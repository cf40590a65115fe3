/*
 * Lists recharge price options in a single-select list, one item_recharge row each, with the
 * starting selection given by the constructor's checkedIndex. Each bind sets the selected state,
 * the option name, and a price line that only fixed-price items show.
 */
package com.zaltatro.moe.plan.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.base.adapter.SingleSelectAdapter
import com.zaltatro.moe.base.utils.NumberUtils
import com.zaltatro.moe.order.entity.CustomPriceEntity
import com.zaltatro.moe.order.entity.PriceEntity

/**
 * 充值
 */
class RechargeAdapter : SingleSelectAdapter<PriceEntity, RecyclerView.ViewHolder> {

    constructor(checkedIndex: Int) : super(checkedIndex) {

    }

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(inflater, parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createHolder always builds a CommonViewHolder.
        return bindHolder(holder as CommonViewHolder, position)
    }

    protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup?, viewType: Int): CommonViewHolder {
        val itemView = inflater.inflate(R.layout.item_recharge, parent, false)

        val holder = CommonViewHolder(itemView)
        return holder
    }

    fun bindHolder(holder: CommonViewHolder, position: Int) {
        val item = getItem(position)
        val selectd = position == selectedPosition
        holder.itemView.isSelected = selectd
        val tv_nickname = holder.getTextView(R.id.tv_desc)
        tv_nickname.text = item.name

        val tv_price = holder.getTextView(R.id.tv_price)
        // A CustomPriceEntity has no fixed fee to show, so its price view is hidden. Both branches
        // set visibility so a recycled row does not keep the other branch's state.
        if (item is CustomPriceEntity) {
            tv_price.visibility = View.GONE
        } else {
            // NumberUtils.formatFloat turns the fee into text, which is then prefixed with the
            // yuan sign.
            tv_price.text = String.format("¥%s", NumberUtils.formatFloat(item.fee))
            tv_price.visibility = View.VISIBLE
        }
    }

}
