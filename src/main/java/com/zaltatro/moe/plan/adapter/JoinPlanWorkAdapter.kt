/*
 * Feeds a RecyclerView with PlanWorkEntity items and picks one of two row layouts for each item.
 * getItemViewType maps each entity's status to a view type. createItemViewHolder inflates the
 * matching layout, and onCreateViewHolder only forwards to it. ItemVH sets its click listeners
 * once in initViews and fills its views in bindItem. Both read the holder's current data, so a
 * click acts on the item bound most recently, and each click reports a stats event keyed by
 * train_id before it navigates.
 */
package com.zaltatro.moe.plan.adapter

import android.support.constraint.Group
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.common.kotlin.setGone
import com.zaltatro.moe.common.kotlin.setInvisible
import com.zaltatro.moe.plan.entity.PlanWorkEntity
import com.zaltatro.moe.plan.ui.PlanWorkScoreCommentActivity
import com.zaltatro.moe.widget.BoldTextView
import com.zaltatro.moe.widget.FrescoDraweeView

class JoinPlanWorkAdapter(path: SourcePath, mDataList: ArrayList<PlanWorkEntity>) : TempletRecyclerViewAdapter<PlanWorkEntity>(path, mDataList) {

    // 100: regular work item, 404: unsupported status
    override fun getItemViewType(position: Int): Int {
        val entity = dataList[position] as PlanWorkEntity
        // Only status 10 gets the regular layout. For example, status 10 returns 100, while 0 or
        // 11 return 404 and get the unknown holder.
        return if (entity.status == 10) 100 else 404
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType) as RecyclerView.ViewHolder
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<*> {
        super.createItemViewHolder(parent, viewType)
        // Any view type other than 100, not only 404, gets the unknown layout.
        return if (viewType == 100) {
            ItemVH(inflateLayout(parent, R.layout.item_join_plan_work, false), this)
        } else {
            MyJoinPlanUnknowVH(inflateLayout(parent, R.layout.item_join_plan_work_unknow, false), this)
        }
    }

    inner class ItemVH(itemView: View, path: SourcePath) : TempletBaseVH<PlanWorkEntity>(itemView, path) {
        override fun findViews(itemView: View?) {

        }

        override fun initViews() {
            // itemView is asserted non-null here. A row click opens the photo detail for
            // data.train_id with a fixed source label.
            itemView!!.setOnClickListener {
                StatsReporter.trackXxidClick20102(data.train_id)
                AppNavigator.openWishPhotoDetail(getContext(), data.train_id, "我参与的企划_返图作品")
            }
            itemView.findViewById<TextView>(R.id.score_tv).setOnClickListener {
                StatsReporter.trackXxidClick20103(data.train_id)
                // The branch order matches bindItem. isNormalScore opens the comment page even
                // when is_score is set. Otherwise only is_score == 0 opens the score screen, so an
                // item with is_score > 0 just reports the click.
                if (data.isNormalScore) {
                    AppNavigator.openPlanWorkCommentById(getContext(), data.train_id, 1, "我参与的企划_返图作品")
                } else if (data != null && data.is_score == 0) {
                    PlanWorkScoreCommentActivity.start(getContext(), this@ItemVH.data);
                }
            }
        }

        override fun bindItem(position: Int) {
            if (data == null) {
                return
            }
            // Only the first work image is shown, and a null url is passed as an empty string.
            data.workImgList?.firstOrNull()?.let {
                itemView.findViewById<FrescoDraweeView>(R.id.plan_pic).setImageURIWithIntrinsicSize(it.url ?: "")
            }
            // isNormalScore is checked before is_score, so a normal-score item reads 评价 in the c8
            // style even when is_score > 0. Only non-normal items with is_score > 0 get 已评价 in the
            // c3/t3 colours.
            if (data.isNormalScore) {
                itemView.findViewById<TextView>(R.id.score_tv).text = "评价"
                itemView.findViewById<TextView>(R.id.score_tv).background = getContext().resources.getDrawable(R.drawable.b_shape_stroke_circle_c8)
                itemView.findViewById<TextView>(R.id.score_tv).setTextColor(getContext().resources.getColor(R.color.b_color_c8))
            } else if (data.is_score > 0) {
                itemView.findViewById<TextView>(R.id.score_tv).text = "已评价"
                itemView.findViewById<TextView>(R.id.score_tv).background = getContext().resources.getDrawable(R.drawable.b_shape_stroke_circle_c3)
                itemView.findViewById<TextView>(R.id.score_tv).setTextColor(getContext().resources.getColor(R.color.b_color_t3))
            } else {
                itemView.findViewById<TextView>(R.id.score_tv).text = "评价"
                itemView.findViewById<TextView>(R.id.score_tv).background = getContext().resources.getDrawable(R.drawable.b_shape_stroke_circle_c8)
                itemView.findViewById<TextView>(R.id.score_tv).setTextColor(getContext().resources.getColor(R.color.b_color_c8))
            }
            itemView.findViewById<BoldTextView>(R.id.plan_title).text = data.title
            itemView.findViewById<FrescoDraweeView>(R.id.plan_user_pic).setImageURIWithIntrinsicSize(data.user?.avatar)
            itemView.findViewById<TextView>(R.id.name_tv).text = data.user?.nickname
            // formatBuyCount also sets the visibility of buy_group as a side effect of building
            // this text.
            itemView.findViewById<TextView>(R.id.buy_num_tv).text = "你解锁了" + formatBuyCount(data.img_cnt)
            itemView.findViewById<TextView>(R.id.num_tv).text = data.rightMaCar()
        }

        private fun formatBuyCount(img_cnt: Int): String {
            var strCount: String
            // buy_group starts gone for every count, and only a zero count switches it to
            // invisible, which keeps its space in the layout. For example, 3 gives 3张, 0 gives an
            // empty string and -1 gives 全套.
            itemView.findViewById<Group>(R.id.buy_group).setGone()
            if (img_cnt > 0) {
                strCount = img_cnt.toString() + "张"
            } else if (img_cnt == 0) {
                itemView.findViewById<Group>(R.id.buy_group).setInvisible()
                strCount = ""
            } else {
                strCount = "全套"
            }
            return strCount
        }


    }
}
