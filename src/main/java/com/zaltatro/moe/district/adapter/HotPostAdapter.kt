/*
 * Renders a ranked list of hot posts as rows, each with a numbered title and an optional tag. The
 * base adapter holds the items and supplies getItem. onBindViewHolder only forwards to
 * bindHotPost. That method builds a styled rank prefix, appends the post title, and then shows or
 * hides the tag according to the entity's type.
 */
package com.zaltatro.moe.district.adapter

import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.common.GradientTextSpan
import com.zaltatro.moe.district.entity.HotPostEntity

class HotPostAdapter : BaseRecyclerAdapter<HotPostEntity, RecyclerView.ViewHolder>() {

    /**
     * The cast relies on createViewHolder below, which always returns a CommonViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        bindHotPost(holder as CommonViewHolder, i)
    }

    override fun createViewHolder(inflater: LayoutInflater, group: ViewGroup, viewType: Int): CommonViewHolder {
        return CommonViewHolder(inflater.inflate(R.layout.item_recommended_circle_hot_post, group, false), 1)
    }

    fun bindHotPost(holder: CommonViewHolder, position: Int) {
        val hotPost = getItem(position)
        val post = hotPost.post
        // Ranks are 1-based: position 0 shows "1. " and position 9 shows "10. ".
        val sequenceNumber = position + 1
        val textBuilder = SpannableStringBuilder(String.format("%d. ", sequenceNumber))
        // Ranks 1 to 3 each get their own two-color GradientTextSpan, and rank 4 onward falls back
        // to one theme color.
        val what = when (sequenceNumber) {
            1 -> GradientTextSpan(0xffff4ea9.toInt(), 0xfffa4444.toInt())
            2 -> GradientTextSpan(0xffffa67f.toInt(), 0xffff7a74.toInt())
            3 -> GradientTextSpan(0xffffdab5.toInt(), 0xffb7804b.toInt())
            else -> ForegroundColorSpan(ContextCompat.getColor(holder.context, R.color.b_color_t3))
        }
        // Both spans are set before the title is appended, so they cover only the prefix, for
        // example 0..3 for "1. ". With SPAN_EXCLUSIVE_EXCLUSIVE, the appended title does not take
        // on the color or the bold.
        textBuilder.setSpan(what, 0, textBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        textBuilder.setSpan(StyleSpan(Typeface.BOLD), 0, textBuilder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // With no post, the row shows only the numbered prefix.
        if (post != null) {
            textBuilder.append(post.title)
        }
        val tv_circle_hot_post = holder.getTextView(R.id.tv_circle_hot_post)
        tv_circle_hot_post.text = textBuilder
        val tv_circle_post_tag = holder.getTextView(R.id.tv_circle_post_tag)
        val type = hotPost.type
        // Every branch sets visibility, so a recycled row that showed a tag before is hidden again
        // for any type other than 1 or 2.
        when (type) {
            1 -> {
                tv_circle_post_tag.text = "新"
                tv_circle_post_tag.background = ContextCompat.getDrawable(holder.context, R.drawable.bg_recommended_circle_new_post)
                tv_circle_post_tag.visibility = View.VISIBLE
            }
            2 -> {
                tv_circle_post_tag.text = "热"
                tv_circle_post_tag.background = ContextCompat.getDrawable(holder.context, R.drawable.bg_recommended_circle_hot_post)
                tv_circle_post_tag.visibility = View.VISIBLE
            }
            else -> {
                tv_circle_post_tag.visibility = View.GONE
            }
        }
    }
}
