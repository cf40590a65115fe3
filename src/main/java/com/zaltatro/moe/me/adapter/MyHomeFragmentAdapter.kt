/*
 * Builds the "my home" list as a RecyclerView adapter whose rows come from one user entity, not
 * from the data list given to the base class. getItemCount and getItemViewType work out the rows
 * from fixed counts plus whether the user is a coser. onCreateViewHolder turns each view type into
 * a holder, and onBindViewHolder hands each holder the whole entity or one field of it. Until
 * setUserEntity supplies an entity the list has zero rows, and setUserEntity does not notify the
 * adapter itself. The top holder is kept so topOffset can read where it sits.
 */
package com.zaltatro.moe.me.adapter

import android.arch.lifecycle.LifecycleOwner
import android.support.v4.app.FragmentActivity
import android.view.ViewGroup
import android.support.v7.widget.RecyclerView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.moe.R
import com.zaltatro.moe.base.BaseEntity
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.user.MoeUserV2Entity

class MyHomeFragmentAdapter(private var activity: FragmentActivity?, path: SourcePath, dataList: java.util.ArrayList<BaseEntity>, private val owner: LifecycleOwner) : TempletRecyclerViewAdapter<BaseEntity>(path, dataList) {


    private var userEntity: MoeUserV2Entity? = null
    /**
     * Replaced each time a top row is created, so it always points at the newest top holder.
     */
    private var topHolder: ItemMyHomeTopVH? = null

    /**
     * These values only need to be distinct: getItemViewType returns them and onCreateViewHolder
     * switches on them, and any value not matched there, including viewTypeUnknown, gets the
     * placeholder holder.
     */
    private val viewTypeTop = 10
    private val viewTypeMyPlan = 11
    private val viewTypeMyCircle = 12
    private val viewTypeMyRank = 14
    private val viewTypeMyHonor = 17
    private val viewTypeUnknown = 16



    /**
     * Only stores the entity; callers must notify the adapter for the new row count and bindings
     * to show.
     */
    fun setUserEntity(value: MoeUserV2Entity) {
        userEntity = value
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<*> {
        // The base result is ignored; the holder returned comes from the branch below.
        super.onCreateViewHolder(parent, viewType)
        when (viewType) {
            viewTypeTop -> {
                val view = inflateLayout(parent, R.layout.item_myhome_top_head, false)
                topHolder = ItemMyHomeTopVH(view, this, owner.lifecycle)
                return topHolder as ItemMyHomeTopVH
            }
            viewTypeMyPlan -> {
                val view = inflateLayout(parent, R.layout.item_myhome_my_plan, false)
                return ItemMyHomeMyPlanVH(activity,view, this,owner)
            }
            viewTypeMyCircle -> {
                val view = inflateLayout(parent, R.layout.item_myhome_my_circle, false)
                return ItemMyHomeMyCircleVH(view, this)
            }
            viewTypeMyRank -> {
                val view = inflateLayout(parent, R.layout.item_myhome_my_rank, false)
                return ItemMyHomeMyRankVH(view, this)
            }
            viewTypeMyHonor -> {
                val view = inflateLayout(parent, R.layout.item_myhome_my_honor, false)
                return ItemMyHomeHonorVH(view, this)
            }
            else -> {
                val view = inflateLayout(parent, R.layout.item_myhome_unknow, false)
                return MyHomeUnknowVH(view, this)
            }
        }
    }

    /**
     * Plan rows get only train, rank rows only coser_rank, and the rest the whole entity; with no
     * entity, or for the placeholder holder, nothing is bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemMyHomeTopVH) {
            userEntity?.let {
                holder.bindData(it, position)
            }
        }else if (holder is ItemMyHomeMyPlanVH) {
            userEntity?.let {
                holder.bindData(it.train, position)
            }
        } else if (holder is ItemMyHomeMyCircleVH) {
            userEntity?.let {
                holder.bindData(it, position)
            }
        } else if (holder is ItemMyHomeMyRankVH) {
            userEntity?.let {
                holder.bindData(it.coser_rank, position)
            }
        } else if (holder is ItemMyHomeHonorVH) {
            userEntity?.let {
                holder.bindData(it, position)
            }
        }
    }

    /**
     * Example: a coser gets 3 + 1 + 1 = 5 rows, any other user 3 + 1 + 0 = 4.
     */
    override fun getItemCount(): Int {
        if (userEntity == null) {
            return 0
        }
        return headerCount() + circleCount() + rankCount()
    }

    /**
     * Covers the top, plan and honor rows at positions 0 to 2, matching the fixed cases in
     * getItemViewType.
     */
    private fun headerCount(): Int {
        return 3
    }

    private fun circleCount(): Int {
        return 1
    }

    // The rank item is only shown for cosers
    private fun rankCount(): Int {
        userEntity?.let {
            if (it.isCoser) {
                return 1
            }
        }
        return 0
    }

    /**
     * Past the three header rows, k counts onward: for a coser, position 3 gives k = 0 < 1, a
     * circle row, and position 4 gives k = 1, then 0 after subtracting the circle, so a rank row.
     */
    override fun getItemViewType(position: Int): Int {
        when (position) {
            0 -> {
                return viewTypeTop
            }
            1 -> {
                return viewTypeMyPlan
            }
            2 -> {
                return viewTypeMyHonor
            }
            else -> {
                var k = position - headerCount()
                if (k < circleCount()) {
                    return viewTypeMyCircle
                }
                k -= circleCount()

                if (k < rankCount()) {
                    return viewTypeMyRank
                }

                return viewTypeUnknown
            }
        }
    }

    /**
     * Returns the top row's y within its parent, truncated to Int, or 0 before any top holder
     * exists.
     */
    fun topOffset(): Int {
        return topHolder?.itemView?.y?.toInt() ?: 0
    }
}
