/*
 * Shows a row of image URLs, each in a square cell inflated from layoutRes. Each cell's
 * holder_user_photo view loads the URL for its position. By default the cell side is 20.5dp
 * converted to pixels and rounded.
 */
package com.zaltatro.moe.plan.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.common.kotlin.dpToPx
import com.zaltatro.moe.widget.FrescoDraweeView
import kotlin.math.roundToInt

class PlanImageAdapter(
        private val layoutRes: Int = R.layout.item_wish_supporter,
        private val itemSize: Int = dpToPx(20.5f).roundToInt())
    : BaseRecyclerAdapter<String, RecyclerView.ViewHolder>() {
    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(inflater, parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createHolder is the only source of holders and always returns a
        // CommonViewHolder.
        bindHolder(holder as CommonViewHolder, position)
    }

    protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup?, viewType: Int): CommonViewHolder {
        val view = inflater.inflate(layoutRes, parent, false)
        // Replacing the inflated layout params overrides any size declared on the layout root, so
        // every cell is exactly itemSize by itemSize pixels.
        view.layoutParams = RecyclerView.LayoutParams(itemSize, itemSize)
        return CommonViewHolder(view, 1)
    }

    fun bindHolder(holder: CommonViewHolder, position: Int) {
        val url = getItem(position)

        holder.findView<FrescoDraweeView>(R.id.holder_user_photo).setImageURIWithIntrinsicSize(url)
    }
}
