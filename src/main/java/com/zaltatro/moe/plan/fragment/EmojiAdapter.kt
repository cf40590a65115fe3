/*
 * Shows kaomoji strings as a grid of text cells; the owning fragment pushes in a cell height once
 * it knows its own size, and each click is passed to the listener held statically on
 * EmojiFragment, so clicks do nothing while that listener is null.
 */
package com.zaltatro.moe.plan.fragment

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.common.kotlin.dpToPxInt

class EmojiAdapter(sourcePath: SourcePath, mDataList: ArrayList<EmojiEntity>) : TempletRecyclerViewAdapter<EmojiEntity>(sourcePath, mDataList) {

    var cellHeight: Int = 0
        set(cellHeight) {
            field = cellHeight
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<*> {
        super.onCreateViewHolder(parent, viewType)
        val titleView = inflateLayout(parent, R.layout.item_emoji, false)
        // Passes the adapter itself as the source path, so the adapter must also be a SourcePath
        // or this cast fails at runtime.
        return ItemVH(titleView, this as SourcePath)
    }

    inner class ItemVH(itemView: View, sourcePath: SourcePath) : TempletBaseVH<EmojiEntity>(itemView, sourcePath) {

        private var titleView: TextView? = null

        override fun findViews(itemView: View?) {
            // The root of item_emoji must be a TextView, otherwise this cast throws when the
            // holder is created.
            titleView = itemView as TextView
        }

        override fun initViews() {
            itemView.setOnClickListener {
                // The listener is read on each click rather than captured, so a listener set or
                // cleared later still takes effect.
                EmojiFragment.itemClickListener?.invoke(data)
            }
        }

        override fun bindItem(position: Int) {
            if (titleView == null) {
                return
            }
            titleView!!.text = data.title
            val layoutParams = titleView!!.layoutParams
            // A height of 0 means the fragment has not measured yet, so cells fall back to 88dp
            // until the real height arrives.
            layoutParams.height = if (cellHeight > 0) cellHeight else dpToPxInt(88)
            titleView!!.layoutParams = layoutParams
        }
    }
}
