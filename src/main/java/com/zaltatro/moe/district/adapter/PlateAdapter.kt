/*
 * Binds plates to horizontal cards that show a cover, a title, a post count and a follow button.
 * As in MoeUserAdapter, the follow listener is attached once per holder and finds the plate from
 * the holder's layout position at tap time. The caller updates isFollowed and then redraws the
 * item.
 */
package com.zaltatro.moe.district.adapter

import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.base.utils.NumberUtils
import com.zaltatro.moe.community.entity.Plate
import com.zaltatro.moe.widget.FrescoDraweeView

class PlateAdapter : BaseRecyclerAdapter<Plate, RecyclerView.ViewHolder>() {

    var onFollowClickListener: ((Plate) -> Unit)? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        bindPlate(holder as CommonViewHolder, i)
    }

    override fun createViewHolder(inflater: LayoutInflater, group: ViewGroup, viewType: Int): CommonViewHolder {
        val viewHolder = CommonViewHolder(inflater.inflate(R.layout.item_recommended_circle, group, false), 4)
        // onFollowClickListener is read on each tap, not when the holder is created.
        viewHolder.findView<View>(R.id.v_circle_follow_area).setOnClickListener {
            onFollowClickListener?.invoke(getItem(viewHolder.layoutPosition))
        }
        return viewHolder
    }

    fun bindPlate(holder: CommonViewHolder, position: Int) {
        val plate = getItem(position)
        holder.findView<FrescoDraweeView>(R.id.dv_circle_cover).setImageUrlWithConfig(plate.image, Bitmap.Config.RGB_565)
        holder.getTextView(R.id.tv_circle_name).text = plate.title
        // The count text comes from NumberUtils.formatCountDefault and follows a fixed label
        // prefix.
        holder.getTextView(R.id.tv_circle_post_count).text = String.format("贴子:%s", NumberUtils.formatCountDefault(plate.post_cnt))
        // The label and the selected state both follow isFollowed.
        with(holder.getTextView(R.id.tv_circle_follow)) {
            isSelected = plate.isFollowed
            text = if (plate.isFollowed) "已关注" else "关注"
        }
    }

}
