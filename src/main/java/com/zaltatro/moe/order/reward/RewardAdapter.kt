/*
 * RecyclerView adapter that lists RewardEntity titles and descriptions and keeps a single selected
 * row, marked through the item view's selected state. Selection starts at position 0,
 * setSelectedPosition redraws the old and new rows, and getSelectedItem reads whatever entry sits
 * at that position.
 */
package com.zaltatro.moe.order.reward

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup

import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.plan.entity.RewardEntity

class RewardAdapter : BaseRecyclerAdapter<RewardEntity, RecyclerView.ViewHolder>() {

    private var selectedPosition = 0

    override fun createViewHolder(inflater: LayoutInflater, group: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(inflater, group, i)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createViewHolder always returns the CommonViewHolder built by
        // createItemViewHolder.
        bindViewHolder(holder as CommonViewHolder, position)
    }

    protected fun createItemViewHolder(inflater: LayoutInflater, group: ViewGroup, i: Int): CommonViewHolder {
        val rootView = inflater.inflate(R.layout.item_wish_support, group, false)
        return CommonViewHolder(rootView)
    }

    fun bindViewHolder(holder: CommonViewHolder, i: Int) {
        val entity = getItem(i)
        holder.getTextView(R.id.tv_title).text = entity.title
        holder.getTextView(R.id.tv_desc).text = entity.desc
        holder.itemView.isSelected = i == selectedPosition
    }

    fun setSelectedPosition(position: Int) {
        if (selectedPosition == position) {
            return
        }
        // Both rows are refreshed so that only one shows as selected, so moving from 0 to 3
        // rebinds rows 0 and 3.
        val old = selectedPosition
        notifyItemChanged(old)
        selectedPosition = position
        notifyItemChanged(position)
    }

    fun getSelectedItem(): RewardEntity? {
        val count = itemCount
        // An empty list, or a position left past the end after the data shrank, gives null instead
        // of throwing.
        return if (selectedPosition < 0 || count <= selectedPosition) {
            null
        } else getItem(selectedPosition)
    }
}
