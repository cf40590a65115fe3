/*
 * Single-select RecyclerView adapter for count choices. Position 0 is always a code-built "custom"
 * text cell. Every later position inflates item_present_count and shows the pair's Int as the
 * count and its String as the description. Selection comes from SingleSelectAdapter's
 * getSelectedPosition, and a bound row is marked selected only when its position matches it.
 */
package com.zaltatro.moe.plan.dialog

import android.graphics.drawable.PaintDrawable
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup

import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.base.adapter.SingleSelectAdapter
import com.zaltatro.moe.common.kotlin.dpToPx
import com.zaltatro.moe.common.kotlin.dpToPxInt

class CountAdapter(data: List<Pair<Int, String>>?, checkedIndex: Int) : SingleSelectAdapter<Pair<Int, String>, RecyclerView.ViewHolder>(data, checkedIndex) {
    private val customViewType = 0
    private val countViewType = 1

    override fun createViewHolder(inflater: LayoutInflater, group: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
        // viewType comes from getItemViewType, so this branch builds only the position-0 cell.
        if (viewType == customViewType) {
            val customView = AppCompatTextView(inflater.context).apply {
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
                setTextColor(ContextCompat.getColor(context, R.color.b_color_t10))
                setText(R.string.action_custom)
                val height = dpToPxInt(25)

                val params = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height).apply {
                    bottomMargin = dpToPxInt(4)
                    topMargin = dpToPxInt(12)
                }
                layoutParams = params

                background = PaintDrawable(0xFFF2F2F2.toInt()).apply {
                    // A 12.5dp radius is half of the 25dp height, which gives the cell fully
                    // rounded ends.
                    setCornerRadius(dpToPx(12.5f))
                }
            }
            return CommonViewHolder(customView)
        } else {
            val view = LayoutInflater.from(group.context).inflate(R.layout.item_present_count, group, false)
            return CommonViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as CommonViewHolder, position)
    }

    fun bindItem(holder: CommonViewHolder, position: Int) {
        val itemViewType = holder.itemViewType
        // The custom cell is a bare text view with fixed text and no tv_count or tv_desc children,
        // so it is left unbound.
        if (itemViewType == customViewType) {
            return
        }
        @Suppress("UNCHECKED_CAST")
        val pair = getItem(position)

        holder.getTextView(R.id.tv_count).text = pair.first.toString()
        holder.getTextView(R.id.tv_desc).text = pair.second
        // The selected state is recomputed on each bind, so a recycled view never keeps a stale
        // flag.
        holder.itemView.isSelected = position == getSelectedPosition()
    }

    // Position 0 holds the "custom" entry
    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return customViewType
        }
        return countViewType
    }
}
