/*
 * Adapts the paid-photo list to post images. Each holder's photo view is fixed at a 0.815 aspect
 * ratio when created. Each bind first runs the parent's binding and then adds three things: a
 * black background for images as wide as the box or wider, a rejection badge for unaudited post
 * images, and a paid tag shown only when the constructor flag is set and the image is not free.
 * createViewHolder and onBindViewHolder only route to createHolder and bindHolder.
 */
package com.zaltatro.moe.community.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.drawable.ScaleTypeDrawable
import com.facebook.drawee.drawable.ScalingUtils
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.community.entity.CoverImage
import com.zaltatro.moe.community.entity.PaidMoeImage
import com.zaltatro.moe.community.entity.PostImage
import com.zaltatro.moe.plan.adapter.PaidPhotoAdapter
import com.zaltatro.moe.widget.FrescoDraweeView

class PaidImageAdapter(private val showPaidTag: Boolean) : PaidPhotoAdapter() {
    override fun createViewHolder(inflater: LayoutInflater, group: ViewGroup?, i: Int): RecyclerView.ViewHolder {
        return createHolder(inflater, group, i)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        bindHolder(holder as CommonViewHolder, i)
    }

    override fun createHolder(inflater: LayoutInflater, group: ViewGroup?, i: Int): CommonViewHolder {
        val holder = super.createHolder(inflater, group, i)
        val view = holder.findView<FrescoDraweeView>(R.id.dv_photo)
        view.setAspectRatio(0.815f)
        return holder
    }

    override fun bindHolder(holder: CommonViewHolder, i: Int) {
        super.bindHolder(holder, i)
        val image = getItem(i)
        val dimension = image.getDimension(sizeMode)
        // Width over height in the current size mode. For example, 800x1000 gives 0.8, which is
        // below the 0.815 box, so the background is cleared; 1000x800 gives 1.25 and gets a black
        // background.
        val ratio = dimension[0].toFloat()/dimension[1]
        val view = holder.findView<FrescoDraweeView>(R.id.dv_photo)
        val hierarchy = view.hierarchy
        if(ratio < 0.815f){
            hierarchy.setBackgroundImage(null)
        }else{
            hierarchy.setBackgroundImage(ContextCompat.getDrawable(holder.context,R.color.black))
        }

        if (image is PostImage) {
            val badge = if (!image.isAudited) {
                ScaleTypeDrawable(ContextCompat.getDrawable(holder.context, if (image is CoverImage) R.drawable.ic_cover_rejected else R.drawable.ic_image_rejected), ScalingUtils.ScaleType.CENTER_INSIDE)
            } else null
            // Audited images pass null here, which clears a badge left behind by a recycled
            // holder.
            hierarchy.setOverlayImage(badge)
        }

        holder.findView<View>(R.id.tv_paid_tag).visibility = if (showPaidTag && !image.isFree) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

}
