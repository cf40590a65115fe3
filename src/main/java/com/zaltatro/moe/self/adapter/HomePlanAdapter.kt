/*
 * Binds each PlanEntity into a row that shows two topics with image and name, the plan's user
 * avatar and nickname, and a PKProgressView splitting the votes between side A and side B.
 * createViewHolder always inflates the same layout. onBindViewHolder casts the holder to
 * CommonViewHolder before bindHolder fills it, so the two methods must stay paired. All images
 * load as RGB_565.
 */
package com.zaltatro.moe.self.adapter

import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.base.utils.SpanUtils
import com.zaltatro.moe.plan.entity.PlanEntity
import com.zaltatro.moe.plan.widget.PKProgressView
import com.zaltatro.moe.widget.FrescoDraweeView

class HomePlanAdapter : BaseRecyclerAdapter<PlanEntity, RecyclerView.ViewHolder>() {
    override fun createViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return inflateHolder(layoutInflater, parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // This cast holds only because inflateHolder always returns a CommonViewHolder.
        bindHolder(holder as CommonViewHolder, position)
    }

    protected fun inflateHolder(inflater: LayoutInflater, parent: ViewGroup?, resId: Int): CommonViewHolder {
        // The viewType passed in as resId is ignored, so every row uses item_home_plan whatever
        // the type.
        return CommonViewHolder(inflater.inflate(R.layout.item_home_plan, parent, false))
    }

    fun bindHolder(holder: CommonViewHolder, position: Int) {
        val planEntity = getItem(position)
        val topic1 = planEntity.topic1
        val topic2 = planEntity.topic2
        // A missing topic or user hides its image and clears its name, so a recycled row does
        // not show the previous plan's values.
        val photo1 = holder.findView(R.id.dv_home_plan_photo1) as FrescoDraweeView
        val tv1 = holder.getTextView(R.id.tv_home_plan_1)
        if (null != topic1) {
            photo1.visibility = View.VISIBLE
            // RGB_565 stores no alpha and takes half the memory per pixel of ARGB_8888, so
            // transparent parts of an image are not kept.
            photo1.setImageUrlWithConfig(topic1.image, Bitmap.Config.RGB_565)
            tv1.text = topic1.name
        } else {
            photo1.visibility = View.INVISIBLE
            tv1.text = ""
        }

        val photo2 = holder.findView(R.id.dv_home_plan_photo2) as FrescoDraweeView
        val tv2 = holder.getTextView(R.id.tv_home_plan_2)
        if (null != topic2) {
            photo2.visibility = View.VISIBLE
            photo2.setImageUrlWithConfig(topic2.image, Bitmap.Config.RGB_565)
            tv2.text = topic2.name
        } else {
            photo2.visibility = View.INVISIBLE
            tv2.text = ""
        }

        val user = planEntity.user
        val avatar = holder.findView(R.id.dv_home_plan_avatar) as FrescoDraweeView
        val userTv = holder.getTextView(R.id.tv_home_plan_username)
        if (null != user) {
            avatar.visibility = View.VISIBLE
            avatar.setImageUrlWithConfig(user.avatar, Bitmap.Config.RGB_565)
            userTv.text = user.nickname
        } else {
            avatar.visibility = View.INVISIBLE
            userTv.text = ""
        }

        //投票results
        val pkProgressView = holder.findView(R.id.pv_home_plan) as PKProgressView
        val totalVote = planEntity.totalVote
        // With no votes the bar is split evenly, which also avoids dividing by zero. Otherwise the
        // value is topic1's share of all votes: 3 of 8 votes gives 0.375.
        val progress = if (totalVote == 0) {
            0.5f
        } else {
            (planEntity.topic1Vote * 1.0f / totalVote)
        }
        // toInt truncates, so 0.375 shows as 37. Side B is derived as 100 minus that and shows 63,
        // so the two labels always sum to 100.
        val topic1ProgressText = (progress * 100).toInt()
        val proALeftText = SpannableStringBuilder()
        // Side A reads as the bold letter and then the percentage, as in "  A 37%", so the letter
        // sits at the outer left edge.
        val spanA = SpanUtils.buildAbsoluteSizeText(10, true, String.format("%d%%", topic1ProgressText))
        val spanA2 = SpanUtils.buildAbsoluteSizeText(9, true, "  A ")
        proALeftText.append(SpanUtils.buildBoldText(spanA2))
        proALeftText.append(spanA)
        val proARightText = String.format("%d%%", (100 - topic1ProgressText))
        // Side B mirrors side A with the percentage first and the letter last, as in "63% B  ".
        val builder = SpannableStringBuilder()
        builder.append(SpanUtils.buildAbsoluteSizeText(10, true, proARightText))
        val spanB = SpanUtils.buildAbsoluteSizeText(9, true, " B  ")
        builder.append(SpanUtils.buildBoldText(spanB))
        pkProgressView.setProgressAText(proALeftText)
        pkProgressView.setProgressBText(builder)
        pkProgressView.progress = progress
    }
}
