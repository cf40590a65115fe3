/*
 * Renders one entry in the list of wish-crowdfunding plans the user joined. bindItem first hides
 * the return-image label, then a switch on status sets the button's label and background. Only
 * status 6 shows that label, filled with returnImgTime. Taps on the row or on the status button
 * both go through handleStatusClick and then report separate stats events. Tapping the label opens
 * the return images only when its text carries the uploaded-work marker.
 */
package com.zaltatro.moe.plan.adapter

import android.view.View
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.base.utils.TimeUtils
import com.zaltatro.moe.common.kotlin.setGone
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.me.ui.MoeVisitorActivity
import com.zaltatro.moe.plan.entity.MyJoinPickInfoEntity
import com.zaltatro.moe.plan.entity.getRightMoneyValue
import com.zaltatro.moe.widget.FrescoDraweeView

/**
 * 我参与的企划-心愿众筹-Item
 */
class MyJoinPlanRaiseVH(itemView: View, path: SourcePath) :
    TempletBaseVH<MyJoinPickInfoEntity>(itemView, path) {

    override fun findViews(view: View) {
    }

    override fun initViews() {
        itemView.findViewById<TextView>(R.id.tv_status_continue).setOnClickListener {
            // The row and the button share handleStatusClick, so the routing for each status is
            // defined in one place; the stats event is sent after routing.
            handleStatusClick()
            StatsReporter.trackXxidClick20080(data.train_id)
        }
        itemView.findViewById<FrescoDraweeView>(R.id.pick_head_iv).setOnClickListener {
            MoeVisitorActivity.startActivity(it.context, data.user_id)
        }
        itemView.setOnClickListener {
            handleStatusClick()
            StatsReporter.trackXxidClick20079(data.train_id)
        }
        itemView.findViewById<TextView>(R.id.plan_raise_day_tv).setOnClickListener {
            // The label's text decides whether the tap does anything: only a returnImgTime
            // containing "已上传作品" opens the return-image gallery.
            if (data.returnImgTime.contains("已上传作品")) {
                AppNavigator.openWishReturnImages(context, data.train_id, "我参与的企划_心愿募集")
            }
        }
    }

    // 3: 继续支持, 6: 募集成功, 7: 募集失败, 8: 返图审核, 11: 返图失败, 15: 返图拒绝
    private fun handleStatusClick() {
        // Statuses 3, 6 and 7 open the wish detail page with the same source tag, and 8 shows a
        // toast. Statuses 11 and 15, like any value not listed, do nothing.
        when (data.status) {
            3 -> {
                AppNavigator.openWishDetailDefault(context, data.train_id, "我参与的企划_心愿募集")
            }
            6, 7 -> {
                AppNavigator.openWishDetailDefault(context, data.train_id, "我参与的企划_心愿募集")
            }
            11, 15 -> {
            }
            8 -> {
                // The review-in-progress tip comes from a string resource, so its text can be
                // localized.
                val tips = context.resources.getString(R.string.return_pic_checking_tips)
                tips.showToast()
            }
        }
    }

    override fun bindItem(position: Int) {
        // This holder shows collect_start_time, not create_time as the vote holder does.
        itemView.findViewById<TextView>(R.id.time_tv).text = " ${TimeUtils.formatDate(data.collect_start_time)}"
        // The supported amount passes through getRightMoneyValue before "元" is appended.
        itemView.findViewById<TextView>(R.id.vote_tv).text = "你共支持了${data.support_money.getRightMoneyValue()}元"
        itemView.findViewById<TextView>(R.id.name_tv).text = data.user.nickname
        // Hiding the label here means only the status 6 branch reveals it. A row reused after
        // showing status 6 would otherwise keep the label visible.
        itemView.findViewById<TextView>(R.id.plan_raise_day_tv).setGone()
        // A status outside these six leaves the button's text and background as the previous bind
        // set them.
        when (data.status) {
            3 -> {
                itemView.findViewById<TextView>(R.id.tv_status_continue).text = "继续支持"
                itemView.findViewById<TextView>(R.id.tv_status_continue).background =
                    context.resources.getDrawable(R.drawable.shape_my_pick_status_continue_bg)
            }
            6 -> {
                itemView.findViewById<TextView>(R.id.tv_status_continue).text = "募集成功"
                itemView.findViewById<TextView>(R.id.plan_raise_day_tv).setVisible()
                itemView.findViewById<TextView>(R.id.plan_raise_day_tv).text = data.returnImgTime
                itemView.findViewById<TextView>(R.id.tv_status_continue).background =
                    context.resources.getDrawable(R.drawable.shape_my_plan_raise_status_success_bg)
            }
            7 -> {
                itemView.findViewById<TextView>(R.id.tv_status_continue).text = "募集失败"
                itemView.findViewById<TextView>(R.id.tv_status_continue).background =
                    context.resources.getDrawable(R.drawable.shape_my_plan_raise_status_fail_bg)
            }
            11 -> {
                itemView.findViewById<TextView>(R.id.tv_status_continue).text = "返图失败"
                itemView.findViewById<TextView>(R.id.tv_status_continue).background =
                    context.resources.getDrawable(R.drawable.shape_my_plan_raise_status_fail_bg)
            }
            8 -> {
                itemView.findViewById<TextView>(R.id.tv_status_continue).text = "返图审核"
                itemView.findViewById<TextView>(R.id.tv_status_continue).background =
                    context.resources.getDrawable(R.drawable.shape_my_plan_return_img_checking_bg)
            }
            15 -> {
                itemView.findViewById<TextView>(R.id.tv_status_continue).text = "返图拒绝"
                itemView.findViewById<TextView>(R.id.tv_status_continue).background =
                    context.resources.getDrawable(R.drawable.shape_my_plan_raise_status_fail_bg)
            }
        }
        itemView.findViewById<FrescoDraweeView>(R.id.pick_head_iv).setCustomImgUrl(data.user.avatar)
    }

}
