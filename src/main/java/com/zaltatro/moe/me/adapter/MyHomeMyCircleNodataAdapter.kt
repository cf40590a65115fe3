/*
 * Lists blocks as tappable titles and adds one fixed "more" cell that opens the plate search
 * screen. getItemCount adds one to the base count, and getItemViewType gives the last position the
 * more type. An empty list therefore still shows the more cell alone. bindViewHolder passes only
 * normal holders to the base binding.
 */
package com.zaltatro.moe.me.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.moe.R
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.community.SearchPlateActivity
import com.zaltatro.moe.user.MoeUserV2Entity

class MyHomeMyCircleNodataAdapter(path: SourcePath, dataList: ArrayList<MoeUserV2Entity.BlockInfoEntity>) : TempletRecyclerViewAdapter<MoeUserV2Entity.BlockInfoEntity>(path, dataList) {

    /**
     * Only compared through getItemViewType; any value other than moreType would work.
     */
    private var normalType = 0
    private val moreType = 1

    private class ItemNormalVH(view: View, path: SourcePath) : TempletBaseVH<MoeUserV2Entity.BlockInfoEntity>(view, path) {
        override fun bindItem(position: Int) {
            itemView.findViewById<TextView>(R.id.circle_title_tv).text = data.name

        }

        override fun initViews() {
            // data is read when the click happens, so the title opens whichever block was bound
            // last.
            itemView.findViewById<TextView>(R.id.circle_title_tv).setOnClickListener {
                // Opens the block's page with its name and id, passing an empty string as the
                // photo.
                AppNavigator.openBlock(it.context,data.name,data.id,"",this)
            }

        }

        override fun findViews(view: View) {

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<*> {
        super.onCreateViewHolder(parent, viewType)
        if (viewType == moreType) {
            val view = inflateLayout(parent, R.layout.item_myhome_circle_no_data_more, false)
            return ItemMoreVH(view, this)
        } else {
            val view = inflateLayout(parent, R.layout.item_myhome_circle_no_data, false)
            return ItemNormalVH(view, this)
        }
    }

    /**
     * The more cell's position equals the base list size, so no entity sits at that index to bind.
     */
    override fun bindViewHolder(holder: TempletBaseVH<*>, position: Int) {
        if (holder is ItemNormalVH) {
            super.bindViewHolder(holder, position)
        }
    }

    // One extra trailing item for the "more" entry
    override fun getItemCount(): Int {
        return super.getItemCount() + 1
    }

    /**
     * Example: with three blocks itemCount is 4, positions 0 to 2 are blocks and position 3 is the
     * more cell.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == itemCount - 1) {
            moreType
        } else {
            normalType
        }
    }

    internal class ItemMoreVH(view: View, path: SourcePath) : TempletBaseVH<MoeUserV2Entity.BlockInfoEntity>(view, path) {
        override fun bindItem(position: Int) {

        }

        override fun initViews() {
            // The whole cell is clickable, and it opens the same screen whatever data holds.
            itemView.setOnClickListener {
                SearchPlateActivity.toStartActivity(it.context,0)
            }
        }

        override fun findViews(view: View) {

        }
    }
}
