/*
 * Shows one large, zoomable image sized to a fixed target width. Its height comes from
 * MoeImage.calculateHeight for the chosen size mode. A placeholder stays visible until the file
 * has loaded into the subsampling view.
 */
package com.zaltatro.moe.community.adapter

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ScaleUtils
import com.zaltatro.moe.R
import com.zaltatro.moe.community.entity.IMoeImage
import com.zaltatro.moe.community.entity.MoeImage
import com.zaltatro.moe.community.widget.MoeSubsamplingScaleImageView

/**
 * targetWidth, sizeMode and bitmapConfig are fixed per holder and used for every bound item.
 */
open class AutoSizeBigPhotoViewHolder(itemView: View, private val targetWidth: Int,
                                      private val sizeMode: Int, private val bitmapConfig: Bitmap.Config) : TempletBaseVH<IMoeImage>(itemView) {

    override fun initViews() {
    }

    override fun findViews(itemView: View) {
    }

    override fun bindItem(position: Int) {
        val item = data
        val ivPlaceHolder = itemView.findViewById<ImageView>(R.id.iv_placeholder)
        val siPostDetailPhoto = itemView.findViewById<MoeSubsamplingScaleImageView>(R.id.si_post_detail_photo)
        val path = item.getUrl(sizeMode)
        // The height follows from the image's own size for sizeMode, scaled to targetWidth.
        val targetHeight = MoeImage.calculateHeight(item, targetWidth, sizeMode)
        // 让图片控件的尺寸与计算出的目标宽高一致
        (siPostDetailPhoto as View).layoutParams?.apply {
            // Layout params are assigned again only when a size changed, so rebinding an image of
            // the same size does not request a new layout.
            if (width != targetWidth || height != targetHeight) {
                width = targetWidth
                height = targetHeight
                siPostDetailPhoto.layoutParams = this
            }
        }
        ivPlaceHolder.visibility = View.VISIBLE
        // The callback gets the loaded file. Only then are the max zoom and the image source set
        // and the placeholder hidden.
        siPostDetailPhoto.loadImage(path, bitmapConfig){file ->
            val dimension = item.getDimension(sizeMode)
            // The max zoom is computed from the file, the size stored for this mode and the target
            // box.
            val maxScale =  ScaleUtils.computeScale(file.absolutePath,dimension[0],dimension[1], targetWidth, targetHeight);
            siPostDetailPhoto.setMaxScale(maxScale)
            siPostDetailPhoto.setImage(ImageSource.uri(Uri.fromFile(file)))
            ivPlaceHolder.visibility = View.GONE
        }




    }
}
