/*
 * Shows the collected works of a plan as a list. Each row has the first work image, the title, the
 * creation date and the author. Taps on the author's avatar or name go to one optional callback,
 * which setOnUserClick sets. Click listeners are attached once per holder in createViewHolder, and
 * onBindViewHolder fills the views for each position.
 */
package com.zaltatro.moe.plan.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zaltatro.fanxing.core.common.utils.DateTimeUtil
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.plan.entity.PlanWorkEntity
import com.zaltatro.moe.widget.FrescoDraweeView

class PlanWorkCollectAdapter(data: MutableList<PlanWorkEntity>?)
    : BaseRecyclerAdapter<PlanWorkEntity, CommonViewHolder>(data) {

    private var onUserClick: ((uid: String) -> Unit)? = null

    fun setOnUserClick(onUserClick: ((uid: String) -> Unit)?) {
        this.onUserClick = onUserClick
    }

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup?, viewType: Int): CommonViewHolder? {
        val holder = inflater.inflate(R.layout.item_wish_photo_collect, parent, false)
                .run { CommonViewHolder(this) }
        // The position is read from the holder when the tap happens, so the item matches the row's
        // current place. A null user_id or an unset callback makes the tap do nothing.
        val listener = View.OnClickListener { v: View ->
            val item = getItem(holder.layoutPosition)
            when (v.id) {
                R.id.dv_user_avatar, R.id.tv_user_name -> {
                    item.user_id?.let { onUserClick?.invoke(it) }
                }
            }
        }
        holder.findView<View>(R.id.tv_user_name).setOnClickListener(listener)
        holder.findView<View>(R.id.dv_user_avatar).setOnClickListener(listener)
        return holder
    }

    override fun onBindViewHolder(holder: CommonViewHolder, position: Int) {
        val item = getItem(position)
        holder.findView<FrescoDraweeView>(R.id.dv_wish).run {
            // Only the first entry of workImgList is shown. A null or empty list gives a null url.
            val image = item.workImgList?.firstOrNull()
            val url = image?.url
            setImageURIWithIntrinsicSize(url)
        }
        holder.getTextView(R.id.tv_title).text = item.title
        // createAt is treated as seconds and scaled to milliseconds, so 86400 becomes 86400000
        // before formatting.
        holder.getTextView(R.id.tv_date).text = DateTimeUtil.formatWithPattern("yyyy-MM-dd", item.createAt.toLong() * 1000)
        item.user?.let {
            holder.getTextView(R.id.tv_user_name).text = it.nickname
            holder.findView<FrescoDraweeView>(R.id.dv_user_avatar).setImageURIWithIntrinsicSize(it.avatar)
        }
    }

    fun removeByTrainId(trainId: String?) {
        // Removes only the first row whose train_id matches. The break is required because size
        // was read before the removal, so continuing the loop would index past the shorter list.
        if (trainId.isNullOrEmpty()) return
        val size = itemCount
        for (i in 0 until size) {
            val item = getItem(i)
            if (item.train_id == trainId) {
                removeAt(i)
                break
            }
        }
    }

}
