/*
 * Shows the user's own wish-fundraising entries in a list, one row layout and view holder per
 * entry status. getItemViewType turns each entity's status code into a view type,
 * onCreateViewHolder inflates the layout and builds the holder for that type, and bindViewHolder
 * sets row padding before handing binding to the base adapter. The doing, checking and fail types
 * share one layout and differ only in what their holders overwrite when they bind.
 */
package com.zaltatro.moe.plan.adapter

import android.arch.lifecycle.LifecycleOwner
import android.support.v4.app.FragmentActivity
import android.view.ViewGroup
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.base.utils.DimenUtils
import com.zaltatro.moe.base.utils.StatusBarUtils
import com.zaltatro.moe.plan.entity.MyJoinPickInfoEntity

/**
 * 我发起的心愿募集 adapter
 */
class MySendPlanRaiseAdapter(
        private val activity: FragmentActivity,
        path: SourcePath,
        datalist: ArrayList<MyJoinPickInfoEntity>,
        private val lifecycleOwner: LifecycleOwner
) : TempletRecyclerViewAdapter<MyJoinPickInfoEntity>(path, datalist) {

    /**
     * These are view-type ids, not status codes: status 3 becomes doingType 1, and status 4
     * becomes checkingType 0, not noDataType.
     */
    private val checkingType = 0
    private val doingType = 1
    private val notPassType = -1
    private val successType = 3
    private val failType = 5//失败
    private val noDataType = 4//无数据


    /**
     * Pixel values are worked out once per adapter from dp using the application context, so every
     * row shares them.
     */
    private val horizontalPadding = DimenUtils.dpToPx(MyApplication.getContext(), 16f)
    private val firstItemTopPadding = DimenUtils.dpToPx(MyApplication.getContext(), 15f)
    private val bottomPadding = DimenUtils.dpToPx(MyApplication.getContext(), 5f)
    private val itemTopPadding = DimenUtils.dpToPx(MyApplication.getContext(), 10f)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<*> {
        super.onCreateViewHolder(parent, viewType)

        val holder: TempletBaseVH<*>
        when (viewType) {
            doingType -> {
                val v = inflateLayout(parent, R.layout.item_my_plan_raise_doing, false)
                holder = MySendPlanRaiseDoingVH(v, this)
            }
            checkingType -> {
                val v = inflateLayout(parent, R.layout.item_my_plan_raise_doing, false)
                holder = MySendPlanRaiseCheckingVH(v, this)
            }
            notPassType -> {
                val v = inflateLayout(parent, R.layout.item_my_plan_raise_no_pass, false)
                holder = MySendPlanRaiseNotPassVH(v, this)
            }
            successType -> {
                val v = inflateLayout(parent, R.layout.item_my_plan_raise_success, false)
                // Only the success holder gets the activity, and it also gets the lifecycle owner.
                holder = MySendPlanRaiseSuccessVH(activity, v, this, lifecycleOwner)
            }
            failType -> {
                val v = inflateLayout(parent, R.layout.item_my_plan_raise_doing, false)
                holder = MySendPlanRaiseFailVH(v, this, lifecycleOwner)
            }
            else -> {
                val v = inflateLayout(parent, R.layout.item_my_join_pick_no_data, false)
                holder = MySendPickVoteNoDataVH(v, this)
            }
        }
        return holder
    }

    override fun bindViewHolder(holder: TempletBaseVH<*>, position: Int) {
        // Padding is set on every bind because holders are recycled. Without it, a view first
        // bound at position 0 would keep its 15dp top padding when reused lower down.
        if (position == 0) {
            StatusBarUtils.updatePadding(holder.itemView, horizontalPadding, firstItemTopPadding, horizontalPadding, bottomPadding)
        } else {
            StatusBarUtils.updatePadding(holder.itemView, horizontalPadding, itemTopPadding, horizontalPadding, bottomPadding)
        }
        super.bindViewHolder(holder, position)
    }

    override fun getItemViewType(position: Int): Int {
        // For example, status 6 gives successType 3, and a status such as 0 or 8 gives noDataType,
        // so that row shows the no-data layout.
        return when (dataList[position].status) {
            3 -> doingType
            4 -> checkingType
            5 -> notPassType
            6 -> successType
            7->failType
            else -> noDataType
        }
    }

}
