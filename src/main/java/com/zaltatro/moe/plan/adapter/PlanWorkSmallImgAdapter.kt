/*
 * Adapter for the horizontal strip of small work images. Every cell except the last shows a plain
 * image, and the last shows an image with the imgCount label. getItemViewType picks the cell type
 * by position, and onCreateViewHolder inflates the matching layout. The inner holders read
 * imgCount from the adapter at bind time, so the owner can change imgCount and call
 * notifyDataSetChanged to redraw the label.
 */
package com.zaltatro.moe.plan.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.community.entity.MoeImage
import com.zaltatro.moe.widget.FrescoDraweeView
import java.util.ArrayList

class PlanWorkSmallImgAdapter(var imgCount: Int, sourcePath: SourcePath, list: ArrayList<MoeImage>?) : TempletRecyclerViewAdapter<MoeImage>(sourcePath, list) {

    companion object {}

    /**
     * Only the last position gets type 2. With four images, positions 0 to 2 are type 1 and
     * position 3 is type 2; a single image is type 2.
     */
    override fun getItemViewType(position: Int): Int {
        if (position < itemCount - 1) {
            return 1
        } else {
            return 2
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<*> {
        super.onCreateViewHolder(parent, viewType)
        // Any view type other than 1 gets the locked layout and holder.
        if (viewType == 1) {
            return ItemVH(inflateLayout(parent, R.layout.item_plan_work_small_img_adapter, false), this)
        } else {
            return ItemTollVH(inflateLayout(parent, R.layout.item_plan_work_small_img_locked_adapter, false), this)
        }
    }

    override fun bindViewHolder(holder: TempletBaseVH<*>, position: Int) {
        super.bindViewHolder(holder, position)
    }

    /**
     * Looks up its image view again on every bind.
     */
    inner class ItemVH(itemView: View, sourcePath: SourcePath) : TempletBaseVH<MoeImage>(itemView, sourcePath) {
        override fun findViews(itemView: View) {

        }

        override fun initViews() {

        }

        override fun bindItem(i: Int) {
            itemView.findViewById<FrescoDraweeView>(R.id.item_small_image).setImageURIWithIntrinsicSize(data.url)
        }
    }

    /**
     * Declared inner so that it can read the adapter's imgCount. It keeps the views found in
     * findViews and labels the cell with the count followed by P, so a count of 12 shows as 12P.
     */
    inner class ItemTollVH(itemView: View, sourcePath: SourcePath) : TempletBaseVH<MoeImage>(itemView, sourcePath) {
        private var draweeView: FrescoDraweeView? = null
        private var tipsView: TextView? = null
        override fun findViews(itemView: View) {
            draweeView = itemView.findViewById(R.id.item_plan_work_small_img_view)
            tipsView = itemView.findViewById(R.id.work_plan_tips_img_num_tv)
        }

        override fun initViews() {

        }

        override fun bindItem(i: Int) {
            draweeView?.setImageURIWithIntrinsicSize(data.url)
            tipsView?.text = "${imgCount}P"
        }
    }
}
