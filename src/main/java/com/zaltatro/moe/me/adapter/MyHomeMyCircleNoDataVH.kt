/*
 * Shows a list of blocks in a three-column grid inside a single row, through a nested
 * MyHomeMyCircleNodataAdapter. findViews creates that adapter and wires it to the grid. setBlocks
 * only stores the list, and bindItem pushes it into the adapter, so setBlocks must come before
 * binding for a new list to show.
 */
package com.zaltatro.moe.me.adapter

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.base.BaseEntity
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.base.utils.DimenUtils
import com.zaltatro.moe.user.MoeUserV2Entity
import com.zaltatro.moe.widget.SpaceItemDecoration

class MyHomeMyCircleNoDataVH(itemView: View, path: SourcePath) : TempletBaseVH<BaseEntity>(itemView, path) {


    private var blocks: ArrayList<MoeUserV2Entity.BlockInfoEntity>? = null

    fun setBlocks(value: ArrayList<MoeUserV2Entity.BlockInfoEntity>?) {
        blocks = value
    }

    private var adapter: MyHomeMyCircleNodataAdapter? = null

    /**
     * Does nothing if findViews has not created the adapter yet; a null list is handed to setData
     * as it is.
     */
    public override fun bindItem(position: Int) {
        adapter?.setData(blocks)
        adapter?.notifyDataSetChanged()
    }

    override fun initViews() {

    }

    override fun findViews(view: View) {
        adapter = MyHomeMyCircleNodataAdapter(this, ArrayList<MoeUserV2Entity.BlockInfoEntity>())
        val lm = GridLayoutManager(context, 3)

        itemView.findViewById<RecyclerView>(R.id.circle_rv).layoutManager = lm
        // Both 8dp values are converted to pixels before they go to the decoration.
        itemView.findViewById<RecyclerView>(R.id.circle_rv).addItemDecoration(SpaceItemDecoration(0, 0, DimenUtils.dpToPx(context, 8f), DimenUtils.dpToPx(context, 8f)))
        itemView.findViewById<RecyclerView>(R.id.circle_rv).adapter = adapter
    }
}
