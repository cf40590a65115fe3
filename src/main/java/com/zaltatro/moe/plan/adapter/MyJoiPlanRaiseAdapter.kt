/*
 * Follows the same structure as the pick vote adapter but for a different set of statuses.
 * getItemViewType maps each MyJoinPickInfoEntity's status to a view type. createItemViewHolder
 * inflates item_my_join_plan_raise into MyJoinPlanRaiseVH for 100 and the unknown layout into
 * MyJoinPlanUnknowVH otherwise, and onCreateViewHolder forwards to it.
 */
package com.zaltatro.moe.plan.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.plan.entity.MyJoinPickInfoEntity

class MyJoiPlanRaiseAdapter(path: SourcePath, datalist: ArrayList<MyJoinPickInfoEntity>)
    : TempletRecyclerViewAdapter<MyJoinPickInfoEntity>(path, datalist) {

    companion object {
    }


    // 100: raise item, 404: unsupported status
    override fun getItemViewType(position: Int): Int {
        val entity = dataList[position] as MyJoinPickInfoEntity
        return when (entity.status) {
            // Eight statuses map to 100: 3 through 8, 11 and 15. For example, 9, 10 or 12 yield
            // 404. None of them overlap the vote adapter's 1 and 2.
            3, 4, 5, 6, 7, 8, 11, 15 -> {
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
                MyJoinPlanRaiseVH(inflateLayout(parent, R.layout.item_my_join_plan_raise, false), this)
            }
            else -> {
                MyJoinPlanUnknowVH(inflateLayout(parent, R.layout.item_my_join_plan_raise_unknow, false), this)
            }
        }
    }
}
