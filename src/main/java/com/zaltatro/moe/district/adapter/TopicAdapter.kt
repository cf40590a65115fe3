/*
 * Binds topic entities to single text rows. Each row shows the topic name between two hash marks,
 * with a fixed icon on its left.
 */
package com.zaltatro.moe.district.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.subject.entity.SubjectEntity

class TopicAdapter : BaseRecyclerAdapter<SubjectEntity, RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        bindTopic(holder as CommonViewHolder, i)
    }

    override fun createViewHolder(inflater: LayoutInflater, group: ViewGroup, viewType: Int): CommonViewHolder {
        return CommonViewHolder(inflater.inflate(R.layout.item_recommended_circle_topic, group, false), 1)
    }

    fun bindTopic(holder: CommonViewHolder, position: Int) {
        val entity = getItem(position)

        val tv_circle_topic = holder.getTextView(R.id.tv_circle_topic)
        // A name "abc" shows as "#abc#". If name is null, %s formats it as the text "null".
        tv_circle_topic.text = String.format("#%s#", entity.name)
        // The icon is set on every bind, so every recycled row shows it.
        tv_circle_topic.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(holder.context, R.drawable.ic_circle_hot_topic), null, null, null)
    }
}
