/*
 * Lays out up to three post images in a horizontal grid, sizing each cell from a parent width, a
 * divider and three aspect ratios. getOrCreateLayoutManager lazily builds a GridLayoutManager with
 * one span for fewer than three items and two for three. It lets the first of three items take
 * both spans and registers an observer that keeps the span count current as the data changes.
 * bindImage sizes each cell, sets its margins and corners from its position and the item count,
 * and loads the image at that size. A remain-count cell shows how many images exist beyond three.
 */
package com.zaltatro.moe.community.adapter

import android.graphics.Bitmap
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.facebook.drawee.generic.RoundingParams
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.common.kotlin.dpToPx
import com.zaltatro.moe.common.kotlin.dpToPxInt
import com.zaltatro.moe.community.entity.IMoeImage
import com.zaltatro.moe.widget.FrescoDraweeView

/**
 * 图片宫格适配器
 */
open class PostImageGridAdapter(
        private val cornerRadius: Float = dpToPx(6f),
        private val dividerSize: Int = dpToPxInt(2),
        private val parentWidth: Float = (ScreenUtils.getScreenWidth(MyApplication.getContext()) - dpToPx(32f)).toFloat(),
        private val ratios: FloatArray = floatArrayOf(1.7367089f, 1f, 1f),
        private val showRemainCount: Boolean = true,
        var showRoundCorner: Boolean = true
) : BaseRecyclerAdapter<IMoeImage, RecyclerView.ViewHolder>() {
    /**
     * Total images in the post, which can exceed the items held; it is only used for the +N cell.
     */
    private var imageCount = 0

    private var layoutManager: GridLayoutManager? = null
    private var spanCount: Int = 0

    /**
     * Uses the capped item count. In a horizontal grid the spans are rows, so three items give two
     * rows and fewer give one.
     */
    private fun computeSpanCount(): Int = if (itemCount >= 3) 2 else 1

    /**
     * Later calls return the cached manager, so the observer is registered only once.
     */
    fun getOrCreateLayoutManager(): GridLayoutManager =
            layoutManager ?: run {
                spanCount = computeSpanCount()
                GridLayoutManager(null, spanCount, GridLayoutManager.HORIZONTAL, false).apply {
                    setSpanSizeLookup(object: GridLayoutManager.SpanSizeLookup() {
                        override fun getSpanSize(position: Int): Int {
                            // With three items the first fills both rows as the large left cell,
                            // and the other two stack in the next column.
                            if (position == 0 && this@PostImageGridAdapter.itemCount == 3) {
                                return this@PostImageGridAdapter.spanCount
                            }
                            return 1
                        }
                    })
                    layoutManager = this
                    registerAdapterDataObserver(SpanCountObserver())
                }
            }

    fun setImageCount(count: Int) {
        // Negative counts are ignored and keep the previous value.
        if (count >= 0) imageCount = count
    }

    /**
     * At most three images are shown.
     */
    override fun getItemCount(): Int {
        return Math.min(super.getItemCount(), 3)
    }

    override fun getItemViewType(position: Int): Int {
        // The third cell becomes a +N cell only when more than three images exist; for example,
        // imageCount 5 shows +2 over the last image.
        if (showRemainCount && position == 2 && imageCount > 3) return VIEW_TYPE_REMAIN_COUNT
        return VIEW_TYPE_IMAGE
    }

    override fun createViewHolder(inflater: LayoutInflater, group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createImageViewHolder(inflater, group, viewType)
    }

    protected open fun createImageViewHolder(inflater: LayoutInflater, group: ViewGroup, viewType: Int): CommonViewHolder {
        return when (viewType) {
            VIEW_TYPE_REMAIN_COUNT -> CommonViewHolder(inflater.inflate(R.layout.item_post_image_and_remain_count, group, false), 2)
            else -> CommonViewHolder(inflater.inflate(R.layout.item_post_image_v2, group, false), 1)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        bindImage(holder as CommonViewHolder, i)
    }

    open fun bindImage(holder: CommonViewHolder, position: Int) {
        val image = getItem(position)

        val view = holder.findView<FrescoDraweeView>(R.id.dv_post_photo)
        val hierarchy = view.hierarchy
        // Starts from the hierarchy's existing rounding params when present, and writes them back
        // below only when rounding is on.
        val rp = hierarchy.roundingParams ?: RoundingParams()
        val layoutParams = view.layoutParams
        val marginLayoutParams = layoutParams as? ViewGroup.MarginLayoutParams
        fun setCorners(r1: Float, r2: Float, r3: Float, r4: Float) {
            if (showRoundCorner) rp.setCornersRadii(r1, r2, r3, r4)
        }

        var imageWidth = 0F
        var imageHeight = 0F

        if (holder.itemViewType == VIEW_TYPE_REMAIN_COUNT) {
            val textView = holder.getTextView(R.id.tv_post_remain_count)
            textView.text = String.format("+%d", imageCount - 3)
        }

        // Margins are reset first because recycled holders may carry a right or bottom margin from
        // another position.
        marginLayoutParams?.setMargins(0, 0, 0, 0)
        when {
            itemCount == 1 -> {
                imageWidth = parentWidth
                imageHeight = imageWidth / ratios[0]
                setCorners(cornerRadius, cornerRadius, cornerRadius, cornerRadius)
            }
            itemCount == 2 -> {
                // With parentWidth 340, divider 2 and ratio 1, each of the two cells is 169 wide
                // and 169 tall.
                imageWidth = (parentWidth - dividerSize) / 2
                imageHeight = imageWidth / ratios[1]
                if (position != 0) {
                    if (position == 1) {
                        setCorners(0F, cornerRadius, cornerRadius, 0F)
                    }
                } else {
                    setCorners(cornerRadius, 0F, 0F, cornerRadius)
                    marginLayoutParams?.rightMargin = dividerSize
                }
            }
            itemCount == 3 -> {
                if (position != 0) {
                    // Small cells with parentWidth 340, divider 2 and ratio 1: the large width is
                    // 338/3*2 ≈ 225.3 and the height is (225.3 − 2)/2 ≈ 111.7. The width left over
                    // is 340 − 225.3 − 2 ≈ 112.7, so two stacked cells plus the divider match the
                    // large cell's height.
                    imageWidth = (parentWidth - dividerSize) / 3F * 2
                    imageHeight = imageWidth / ratios[2] - dividerSize
                    imageHeight /= 2F
                    imageWidth = parentWidth - imageWidth - dividerSize
                    if (position == 1) {
                        setCorners(0F, cornerRadius, 0F, 0F)
                        // Only the top small cell gets the bottom margin, which forms the gap
                        // between the two stacked cells.
                        marginLayoutParams?.bottomMargin = dividerSize
                    } else {
                        setCorners(0F, 0F, cornerRadius, 0F)
                    }
                } else {
                    imageWidth = 2 * ((parentWidth - dividerSize) / 3F)
                    imageHeight = imageWidth / ratios[2]
                    setCorners(cornerRadius, 0F, 0F, cornerRadius)
                    marginLayoutParams?.rightMargin = dividerSize
                }
            }
        }
        if (showRoundCorner) {
            hierarchy.roundingParams = rp
        }
        view.setImageUrlWithSizeAndConfig(image.getUrl(0), imageWidth.toInt(), imageHeight.toInt(), Bitmap.Config.RGB_565)
    }

    fun setRatios(ratios: FloatArray) {
        // Copies into the existing array instead of replacing it, so the array given to the
        // constructor also sees the new values. Any size other than three throws
        // IllegalArgumentException.
        require(ratios.size == 3)
        this.ratios[0] = ratios[0]
        this.ratios[1] = ratios[1]
        this.ratios[2] = ratios[2]
    }
    /**
     * 当adapter的内容改变的时候，重新计算span count
     */
    private inner class SpanCountObserver : RecyclerView.AdapterDataObserver() {
        /**
         * The manager is touched only when the computed value differs; for example, going from two
         * items to three switches one row to two.
         */
        override fun onChanged() {
            val newSpanCount = computeSpanCount()
            layoutManager?.let {
                if (newSpanCount != spanCount) {
                    spanCount = newSpanCount
                    it.spanCount = spanCount
                }
            }
        }

        /**
         * Every range event falls back to a full recount, because only the total item count
         * matters.
         */
        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            onChanged()
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            onChanged()
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            onChanged()
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            onChanged()
        }
    }

    companion object {
        private const val VIEW_TYPE_IMAGE = 0
        private const val VIEW_TYPE_REMAIN_COUNT = 1
    }
}
