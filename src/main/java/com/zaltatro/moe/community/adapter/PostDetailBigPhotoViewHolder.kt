/*
 * Adds a rejection overlay to the large detail image. It binds as the parent does, then for
 * PostImage items shows a rejected-image drawable whenever the image is not audited.
 */
package com.zaltatro.moe.community.adapter

import android.graphics.Bitmap
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import com.zaltatro.moe.R
import com.zaltatro.moe.community.entity.PostImage

/**
 * 帖子详情的大图，和帖子列表的大图分开，这里多个审核标签
 */
class PostDetailBigPhotoViewHolder(itemView:View,targetWidth: Int, sizeMode: Int, bitmapConfig: Bitmap.Config):AutoSizeBigPhotoViewHolder(itemView,targetWidth,sizeMode,bitmapConfig) {

    override fun bindItem(position: Int) {
        // Binds the parent first, so the image load has started before the overlay is set.
        super.bindItem(position)
        val item = data
            // 处理审核不通过的标签
            if (item is PostImage){
                // An audited image gets a null drawable, and the overlay is then hidden.
                val drawable = if (!item.isAudited)ContextCompat.getDrawable(context, R.drawable.ic_image_rejected) else null
                val ivOverlay = itemView.findViewById<ImageView>(R.id.iv_overlay)
                // A layout without iv_overlay is skipped.
                ivOverlay?.let {
                    it.setImageDrawable(drawable)
                    it.visibility = if (drawable != null) View.VISIBLE else View.GONE
                }
            }

    }
}
