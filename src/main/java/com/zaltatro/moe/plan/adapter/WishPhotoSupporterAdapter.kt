/*
 * Shows a plan's supporter entries as rows with avatar, nickname, amount bought and relative time.
 * Every row uses one layout. By default this is the detail-page supporter item; the second
 * constructor can swap it, but the new layout must contain the view ids that bindItem looks up.
 */
package com.zaltatro.moe.plan.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.plan.entity.PlanWorkEntry
import com.zaltatro.moe.widget.FrescoDraweeView

class WishPhotoSupporterAdapter : BaseRecyclerAdapter<PlanWorkEntry, RecyclerView.ViewHolder> {

    // 默认为 返图详情支持列表
    private var layoutRes = R.layout.item_wish_photo_detail_supporter

    constructor() : super()
    /**
     * The given layout is used for every row; viewType is ignored when inflating.
     */
    constructor(data: MutableList<PlanWorkEntry>, layoutRes: Int) : super(data) {
        this.layoutRes = layoutRes
    }

    override fun createViewHolder(
        inflater: LayoutInflater,
        group: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return createItemHolder(inflater, group, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as CommonViewHolder, position)
    }

    fun createItemHolder(inflater: LayoutInflater, group: ViewGroup, viewType: Int): CommonViewHolder {
        val view = inflater.inflate(layoutRes, group, false)
        return CommonViewHolder(view)
    }

    fun bindItem(holder: CommonViewHolder, position: Int) {
        val item = getItem(position)

        holder.findView<FrescoDraweeView>(R.id.iv_avatar)
            .setImageURIWithIntrinsicSize(item.getUser()?.avatar)
        holder.getTextView(R.id.tv_user_name).text = item.getUser()?.nickname
        // Free entries show a fixed label instead of a count. The count is formatted with
        // String.format in the default locale.
        holder.getTextView(R.id.tv_count).text =
            if (item.isFree()) "全套" else String.format("%d张", item.getImgCnt())
        // The creation time is in seconds and is shown relative to now.
        holder.getTextView(R.id.tv_time).text =
            DateTimeUtil.formatRelativeSeconds(item.getCreateTimeSec())
    }

}
