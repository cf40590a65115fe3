/*
 * Shows paid images in a list, one row per image. Each image is loaded at the size variant picked
 * by sizeMode. It is scaled by comparing its width-to-height ratio with the view's aspect ratio.
 * The row also has a lock overlay for images the user isn't authorized for, and a price label.
 * createViewHolder and onBindViewHolder hand off to the open createHolder and bindHolder, so a
 * subclass can change the layout or the binding. The click handler is attached once per holder, at
 * creation. It reports the item and its current position to whatever listener setItemClickListener
 * last stored.
 */
package com.zaltatro.moe.plan.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.drawee.drawable.ScalingUtils
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.community.entity.PaidMoeImage
import com.zaltatro.moe.widget.FrescoDraweeView

/**
 * layoutRes must contain the views bg, dv_photo, group_unlock and tv_price, since createHolder and
 * bindHolder look them up. sizeMode goes to both getDimension and getUrl, so the ratio is measured
 * on the same variant that gets loaded.
 */
open class PaidPhotoAdapter(
        private val layoutRes: Int = R.layout.item_wish_photo_detail_horizontal_photo,
        protected val sizeMode: Int = 1
)
    : BaseRecyclerAdapter<PaidMoeImage, RecyclerView.ViewHolder>() {

    /**
     * Stays null until setItemClickListener is called; until then, taps on bg do nothing.
     */
    private var itemClickListener2: ((PaidMoeImage, Int) -> Unit)? = null

    override fun createViewHolder(inflater: LayoutInflater, parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(inflater, parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createViewHolder only returns holders built by createHolder,
        // whose return type is CommonViewHolder.
        bindHolder(holder as CommonViewHolder, position)
    }

    protected open fun createHolder(inflater: LayoutInflater, parent: ViewGroup?, viewType: Int): CommonViewHolder {
        val view = inflater.inflate(layoutRes, parent, false)
        val holder = CommonViewHolder(view)
        holder.findView<View>(R.id.bg).setOnClickListener {
            // The position is read at tap time rather than captured here, so a recycled holder
            // reports the item it currently shows.
            val position = holder.layoutPosition
            itemClickListener2?.invoke(getItem(position), position)
        }
        return holder
    }

    open fun bindHolder(holder: CommonViewHolder, position: Int) {
        val image = getItem(position)
        val imageSize = image.getDimension(sizeMode)
        // Width over height. A zero height gives Infinity or NaN, which fails the check below and
        // falls to ScaleType.FIT_CENTER.
        val widthHeightRatio = imageSize[0].toFloat() / imageSize[1]
        val dvImage = holder.findView<FrescoDraweeView>(R.id.dv_photo)
        // Example: with a view aspect ratio of 1.0, a 600x900 image gives 0.67 and is
        // center-cropped to fill the view. A 900x600 image gives 1.5 and is fitted whole.
        if (widthHeightRatio < dvImage.aspectRatio) {
            dvImage.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP
        } else {
            dvImage.hierarchy.actualImageScaleType = ScalingUtils.ScaleType.FIT_CENTER
        }
        dvImage.setImageURIWithIntrinsicSize(image.getUrl(sizeMode))

        // The lock group shows only for images without authorization. Authorized images hide it
        // and take no layout space.
        holder.findView<View>(R.id.group_unlock).visibility = if (!image.isAuthorized) View.VISIBLE else View.GONE

        // %.0f rounds the price to a whole number before the fixed suffix, so 12.6 is shown as 13.
        holder.getTextView(R.id.tv_price).text = String.format("%.0f马卡龙", image.price)
    }

    fun setItemClickListener(listener: ((PaidMoeImage, Int) -> Unit)?) {
        itemClickListener2 = listener
    }
}
