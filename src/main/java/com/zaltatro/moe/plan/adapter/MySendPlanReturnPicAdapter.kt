/*
 * Turns a list of PlanWorkEntity into RecyclerView rows: one tips header, then one row per entity,
 * with the holder chosen from the entity's status. getItemViewType and bindViewHolder both shift
 * positions by one for the header, and getItemCount adds it, so the three must change together.
 * createItemViewHolder maps each view type constant to a holder and layout. Anything unmatched
 * falls back to the no-data holder.
 */
package com.zaltatro.moe.plan.adapter

import android.view.ViewGroup
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.plan.entity.PlanWorkEntity

class MySendPlanReturnPicAdapter(path: SourcePath,
                                 mDataList: ArrayList<PlanWorkEntity>)
    : TempletRecyclerViewAdapter<PlanWorkEntity>(path, mDataList) {
    /**
     * View type constants. Only their distinctness matters; tipsType marks the header and
     * noPassType is negative.
     */
    private val checkingType = 0
    private val doingType = 1
    private val tipsType = 2
    private val failType = 3
    private val noDataType = 4
    private val noPassType = -1

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<*> {
        super.createItemViewHolder(parent, viewType)
        // Any type not listed, including noDataType, ends in the no-data holder.
        return when {
            viewType == tipsType -> MySendReturnPicsTipsVH(inflateLayout(parent,
                    R.layout.item_my_send_return_pics_tips, false), this)
            viewType == doingType -> MySendReturnPicsDoingVH(inflateLayout(parent,
                    R.layout.item_my_send_return_pics, false), this)
            viewType == checkingType -> MySendReturnPicsCheckingVH(inflateLayout(parent,
                    R.layout.item_send_return_pic_checking, false), this)
            viewType == noPassType -> MySendPlanReturnPicsNotPassVH(inflateLayout(parent,
                    R.layout.item_send_return_pic_no_pass, false), this)
            viewType == failType -> MySendPlanReturnPicsFailVH(inflateLayout(parent,
                    R.layout.item_send_return_pic_fail, false), this)
            else -> MySendPickVoteNoDataVH(inflateLayout(parent,
                    R.layout.item_my_join_pick_no_data, false), this)
        }
    }

    override fun bindViewHolder(holder: TempletBaseVH<*>,
                                    position: Int) {
        // The header holder has no entity to bind, and position 0 would map to index -1 below.
        if (holder is MySendReturnPicsTipsVH) {
            return
        }
        // position 0 is the tips header, so data items are shifted by one
        super.bindViewHolder(holder, position - 1)
    }

    override fun getItemCount(): Int {
        // An empty list yields zero rows, so the header is hidden too. For example, 3 entities
        // give 4 rows at positions 0 to 3.
        return if (super.getItemCount() > 0) {
            super.getItemCount() + 1
        } else 0
    }

    override fun getItemViewType(position: Int): Int {
        if (position == 0) {
            return tipsType
        }
        // The offset matches bindViewHolder, e.g. position 3 reads dataList[2].
        val status = dataList
                .get(position - 1).status
        // Statuses 8, 10, 11 and 15 each pick a holder. Any other status, e.g. 9, gives
        // noDataType, so that entity shows the no-data row.
        return when (status) {
            8 -> checkingType
            10 -> doingType
            11 -> failType
            15 -> noPassType
            else -> {
                noDataType
            }
        }
    }
}
