/*
 * Shows a fixed list of plan work images, choosing one of two layouts per item by comparing its
 * width and height. getItemViewType measures each item through getImageViewType, reading the
 * bounds from the file on disk for local items or the stored normal size for remote ones;
 * onCreateViewHolder inflates the long layout when the width is greater. The inner holder reads
 * the shared imageFiles list at bind time, loading either a file URI or a remote URL, and shows
 * the cover label only on the first three positions.
 */
package com.zaltatro.moe.community.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zaltatro.moe.R
import com.zaltatro.moe.base.utils.ImageUtils
import com.zaltatro.moe.common.kotlin.setInvisible
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.community.entity.MoePlanWorkImageFile
import com.zaltatro.moe.widget.FrescoDraweeView

class PlanReturnImageAdapter(tmpImageFiles: ArrayList<MoePlanWorkImageFile>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the same list object passed in, so any outside change to it needs a notify call
     * before the adapter shows it.
     */
    val imageFiles: ArrayList<MoePlanWorkImageFile> = tmpImageFiles

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == PlanReturnImageAdapter.LONG_IMAGE_TYPE) {
            return PlanImageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_plan_return_img_long, parent, false))
        } else {
            return PlanImageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_plan_return_img_normal, parent, false))
        }
    }

    override fun getItemViewType(position: Int): Int {
        return getImageViewType(position)
    }

    override fun getItemCount(): Int {
        return imageFiles.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is PlanImageViewHolder) {
            viewHolder.bindPosition(position)
        }
    }

    inner class PlanImageViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageView: FrescoDraweeView? = itemView.findViewById(R.id.plan_return_image)
        private val coverTextView: TextView? = itemView.findViewById(R.id.plan_return_cover_tv)
        fun bindPosition(position: Int) {
            imageView?.let {
                if (imageFiles[position].isLoaclFile) {
                    it.setImageFileUri(imageFiles[position].realImagUrl)
                } else {
                    it.setCustomImgUrl(imageFiles[position].realImagUrl)
                }
            }
            // Positions 0, 1 and 2 show the cover label and every later one hides it, which also
            // resets a label left visible by a recycled holder.
            if (position < 3 ) {
                coverTextView?.setVisible()
            } else {
                coverTextView?.setInvisible()
            }
        }
    }

    fun getImageViewType(position: Int): Int {
        var size = if (imageFiles[position].isLoaclFile) {
            ImageUtils.getImageBounds(imageFiles[position].filePath)
        } else {
            imageFiles[position].postImage.normalSize
        }
        // Equal sides count as normal. For example, 1200x800 is long and 800x800 is normal.
        return if (size[0] > size[1]) PlanReturnImageAdapter.LONG_IMAGE_TYPE else PlanReturnImageAdapter.NOMAL_IMAGE_TYPE
    }

    companion object {
        private const val NOMAL_IMAGE_TYPE = 0x001
        private const val LONG_IMAGE_TYPE = 0x002
    }
}
