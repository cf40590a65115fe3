/*
 * Gives cover images their own row type in the image grid: getItemViewType marks any CoverImage
 * with the private type 100, createImageViewHolder inflates a separate set layout for that type,
 * and bindImage loads the image's first URL into it with RGB_565. Every other item falls through
 * to the parent's sizing, corner and remain-count logic.
 */
package com.zaltatro.moe.community.adapter

import android.graphics.Bitmap
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.community.entity.CoverImage
import com.zaltatro.moe.community.entity.IMoeImage
import com.zaltatro.moe.widget.FrescoDraweeView

class ImageSetAdapter : PostImageGridAdapter() {

    /**
     * Must differ from the parent's view types 0 and 1; the same value is checked when creating
     * and when binding a holder.
     */
    private val imageSetType = 100

    override fun createViewHolder(inflater: LayoutInflater, group: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return createImageViewHolder(inflater, group, i)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        bindImage(holder as CommonViewHolder, i)
    }

    override fun createImageViewHolder(inflater: LayoutInflater, group: ViewGroup, viewType: Int): CommonViewHolder {
        if (viewType == imageSetType) {
            return CommonViewHolder(inflater.inflate(R.layout.item_post_image_set, group, false), 1)
        }
        return super.createImageViewHolder(inflater, group, viewType)
    }

    override fun bindImage(holder: CommonViewHolder, position: Int) {
        if (holder.itemViewType == imageSetType) {
            val image = getItem(position)
            // Unlike the parent path, no target size, margins or rounding are set here, so the set
            // layout alone decides the cell size.
            holder.findView<FrescoDraweeView>(R.id.dv_post_photo).setImageUrlWithConfig(image.getUrl(0), Bitmap.Config.RGB_565)
        } else {
            super.bindImage(holder, position)
        }
    }

    override fun getItemViewType(position: Int): Int {
        if (getItem(position) is CoverImage) {
            return imageSetType
        }
        return super.getItemViewType(position)
    }
}
