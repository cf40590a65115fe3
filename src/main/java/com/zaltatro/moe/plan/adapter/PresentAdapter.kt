/*
 * Lists selectable gifts, one item_present row each, showing the gift's name, its description and
 * its image. Selection is kept by SingleSelectAdapter, and PresentAdapter passes 0 as the initial
 * checked index, the parameter RechargeAdapter names checkedIndex. Each bind sets the row's
 * selected state by comparing the position with selectedPosition.
 */
package com.zaltatro.moe.plan.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.base.adapter.SingleSelectAdapter
import com.zaltatro.moe.plan.entity.GiftEntity
import com.zaltatro.moe.widget.FrescoDraweeView

class PresentAdapter : SingleSelectAdapter<GiftEntity, RecyclerView.ViewHolder>(0) {

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(inflater, parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createHolder is the only path that makes holders here, and it
        // always returns a CommonViewHolder.
        return bindHolder(holder as CommonViewHolder, position)
    }

    protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup?, viewType: Int): CommonViewHolder {
        val itemView = inflater.inflate(R.layout.item_present, parent, false)

        val holder = CommonViewHolder(itemView)
        return holder
    }

    fun bindHolder(holder: CommonViewHolder, position: Int) {
        val item = getItem(position)

        val tv_nickname = holder.getTextView(R.id.tv_desc)
        tv_nickname.text = item.name

        val tv_price = holder.getTextView(R.id.tv_price)
        // The view with id tv_price shows the gift's description, not a price.
        tv_price.text = item.description

        (holder.findView(R.id.dv) as FrescoDraweeView).setImageURIWithIntrinsicSize(item.giftImgUrl)

        // Set on every bind so a recycled row never keeps the selected state of the item it showed
        // before.
        holder.itemView.isSelected = position == selectedPosition
    }

}
