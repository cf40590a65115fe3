/*
 * Lists the user's circles in a RecyclerView, or one placeholder row when there are none. It uses
 * the same empty check as the plan list: getItemCount records emptiness in hasNoData and
 * getItemViewType reads it. Unlike the plan list, the placeholder row is bound too and receives
 * circleList, which callers supply separately through setCircleList.
 */
package com.zaltatro.moe.me.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.user.MoeUserV2Entity

class MyhomeMyCircleItemAdapter(path: SourcePath, dataList: ArrayList<MoeUserV2Entity.BlockInfoEntity>)
    : TempletRecyclerViewAdapter<MoeUserV2Entity.BlockInfoEntity>(path, dataList) {
    /**
     * Separate from the adapter's data list and may be null; only the placeholder row reads it.
     */
    private var circleList : ArrayList<MoeUserV2Entity.BlockInfoEntity> ?= null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindViewHolder(holder as TempletBaseVH<*>, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = createItemViewHolder(parent, viewType) as RecyclerView.ViewHolder


    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<*> {
        super.createItemViewHolder(parent, viewType)
        // Type 2 gives a circle row and any other type gives the placeholder, the reverse default
        // of the plan list.
        return if (viewType == dataViewType) {
            MyHomeMyCircleVH(inflateLayout(parent, R.layout.item_myhome_my_circle_item, false), this)
        } else {
            MyHomeMyCircleNoDataVH(inflateLayout(parent, R.layout.item_myhome_my_circle_item_no_data, false), this)
        }
    }

    /**
     * The placeholder skips the base binding; it gets the current circleList first, so its
     * bindItem, called right after, sees it.
     */
    override fun bindViewHolder(holder: TempletBaseVH<*>, position: Int) {
        if (holder is MyHomeMyCircleVH) {
            super.bindViewHolder(holder, position)
        } else if (holder is MyHomeMyCircleNoDataVH){
            (holder as MyHomeMyCircleNoDataVH).setBlocks(circleList)
            (holder as MyHomeMyCircleNoDataVH).bindItem(position)
        }
    }

    private var hasNoData: Boolean = false

    //无数据
    private val noDataViewType: Int = 1;
    //有数据
    private val dataViewType: Int = 2

    override fun getItemViewType(position: Int): Int {
        if (hasNoData) {
            return noDataViewType
        } else {
            return dataViewType
        }
    }

    /**
     * An empty list is reported as one placeholder row, e.g. 0 circles returns 1 with hasNoData
     * true.
     */
    override fun getItemCount(): Int {
        val count = super.getItemCount()
        if (count == 0) {
            hasNoData = true
            return 1
        }
        hasNoData = false
        return count
    }

    /**
     * Only stores the reference and does not trigger a refresh, so the new list reaches the
     * placeholder on its next bind.
     */
    fun setCircleList(circleList : ArrayList<MoeUserV2Entity.BlockInfoEntity>?){
        this.circleList = circleList
    }
}
