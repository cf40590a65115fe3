/*
 * Adapter for a list of Plate items: every view type gets a MyViewHolder built from the
 * item_followed_circle layout, with the adapter passed in as the holder's source path.
 */
package com.zaltatro.moe.followedcircle.adapter

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.community.entity.Plate

class FollowedCircleAdapter(sourcePath: SourcePath?, list: ArrayList<Plate>?) : TempletRecyclerViewAdapter<Plate>(sourcePath, list) {
    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(group, viewType)
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<*> {
        // The base call still runs first, but its returned holder is not used.
        super.createItemViewHolder(parent, viewType)
        return MyViewHolder(TempletRecyclerViewAdapter.inflateLayout(parent, R.layout.item_followed_circle, false), this)
    }
}
