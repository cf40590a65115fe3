/*
 * Lists a plan's supporters from the list given to the constructor. Each item_supporter row shows
 * the supporter's nickname, the support date, the amount given and an avatar. getItem supplies the
 * item and CommonViewHolder looks up the views by id.
 */
package com.zaltatro.moe.plan.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.plan.entity.SupporterEntity
import com.zaltatro.moe.widget.FrescoDraweeView

class SupporterAdapter(data: List<SupporterEntity>) : BaseRecyclerAdapter<SupporterEntity, RecyclerView.ViewHolder>(data) {

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(inflater, parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createHolder always returns a CommonViewHolder.
        return bindHolder(holder as CommonViewHolder, position)
    }

    protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup?, viewType: Int): CommonViewHolder {
        val itemView = inflater.inflate(R.layout.item_supporter, parent, false)

        val holder = CommonViewHolder(itemView)
        return holder
    }

    fun bindHolder(holder: CommonViewHolder, position: Int) {
        val item = getItem(position)

        val tv_nickname = holder.getTextView(R.id.tv_nickname)
        tv_nickname.text = item.nickname

        val tv_date = holder.getTextView(R.id.tv_date)
        // supportTime is treated as seconds and multiplied to milliseconds before formatting, so
        // 1,500,000,000 becomes 1,500,000,000,000 ms. The 1000L literal makes the product a Long,
        // which keeps it from overflowing Int.
        tv_date.text = DateTimeUtil.formatWithPattern("yyyy-MM-dd", item.supportTime * 1000L)

        val tv_money = holder.getTextView(R.id.tv_money)
        // Always shows two decimals, so a money value of 5 is shown as ¥5.00.
        tv_money.text =  String.format("¥%.2f",item.money)

        (holder.findView(R.id.dv_avatar) as FrescoDraweeView).setImageURIWithIntrinsicSize(item.avatar)
    }

}
