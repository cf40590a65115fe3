/*
 * Shows the avatars of a topic's participants, one item_plan_topic_participant row per entity. The
 * adapter starts empty, and data comes through BaseRecyclerAdapter. Binding only loads the avatar
 * image.
 */
package com.zaltatro.moe.plan.adapter

import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.plan.entity.TopicParticipantEntity
import com.zaltatro.moe.widget.FrescoDraweeView

class TopicParticipantAdapter : BaseRecyclerAdapter<TopicParticipantEntity, RecyclerView.ViewHolder>() {

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(inflater, parent, viewType)
    }
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createHolder always returns a CommonViewHolder.
        return bindHolder(holder as CommonViewHolder, position)
    }

    protected fun createHolder(inflater: LayoutInflater, parent: ViewGroup?, viewType: Int): CommonViewHolder {
        val itemView = inflater.inflate(R.layout.item_plan_topic_participant, parent, false)
        val holder = CommonViewHolder(itemView, 1)
        return holder
    }

    fun bindHolder(holder: CommonViewHolder, position: Int) {
        val item = getItem(position)
        val dvAvatar = holder.findView(R.id.dv_avatar) as FrescoDraweeView
        // RGB_565 stores each pixel in two bytes with no alpha channel, half the memory of
        // ARGB_8888, so transparent parts of an avatar are not kept.
        dvAvatar.setImageUrlWithConfig(item.avatar, Bitmap.Config.RGB_565)
    }

}
