/*
 * Feeds a RecyclerView with MyJoinPickInfoEntity items and chooses a row layout from each entity's
 * status. getItemViewType maps the status to a view type. createItemViewHolder inflates the
 * matching layout into MyJoinPickVoteVH or MyJoinPlanUnknowVH, and onCreateViewHolder forwards to
 * it.
 */
package com.zaltatro.moe.plan.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.plan.entity.MyJoinPickInfoEntity

class MyJoiPickVoteAdapter(path: SourcePath, datalist: ArrayList<MyJoinPickInfoEntity>)
    : TempletRecyclerViewAdapter<MyJoinPickInfoEntity>(path, datalist) {

    // 100: vote item, 404: unsupported status
    override fun getItemViewType(position: Int): Int {
        val entity = dataList[position] as MyJoinPickInfoEntity
        // Statuses 1 and 2 map to 100. For example, status 3 or 0 yields 404 and the unknown
        // layout.
        return when (entity.status) {
            1, 2 -> {
                100
            }
            else -> 404
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType) as RecyclerView.ViewHolder
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<*> {
        super.createItemViewHolder(parent, viewType)
        return when (viewType) {
            100 -> {
                MyJoinPickVoteVH(inflateLayout(parent, R.layout.item_my_pick_doing, false), this)
            }
            else -> {
                // This fallback reuses the same unknown layout as the raise adapter.
                MyJoinPlanUnknowVH(inflateLayout(parent, R.layout.item_my_join_plan_raise_unknow, false), this)
            }
        }
    }
}
