/*
 * Shows a plan's images as list items of one fixed height, with each item's width scaled from the
 * image's stored size. Every position except the last gets an ordinary image holder, and the last
 * gets a locked holder that overlays the picture count and reports a stats event on click. Both
 * holders share the height rule and width calculation in the abstract base holder. Any click runs
 * the adapter's clickAction, which the caller assigns after construction.
 */
package com.zaltatro.moe.plan.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.moe.MyApplication
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.StatsReporter
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.common.kotlin.dpToPxInt
import com.zaltatro.moe.community.entity.MoeImage
import com.zaltatro.moe.widget.FrescoDraweeView

class PlanWorkItemImgAdapter(var planId: String?, var picCount: Int, sourcePath: SourcePath, datas: ArrayList<MoeImage>?,
                             var smallImages: Boolean) : TempletRecyclerViewAdapter<MoeImage>(sourcePath, datas) {


    /**
     * Pixel sizes are computed from dp once, when the companion is first used; maxWidth reads the
     * screen width through the application context, so that context must already exist by then.
     */
    companion object Sizes {
        var tallHeight = dpToPxInt(410)
            private set
        var shortHeight = dpToPxInt(318)
            private set
        val maxWidth = ScreenUtils.getScreenWidth(MyApplication.getContext()) - dpToPxInt(30)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType) as RecyclerView.ViewHolder
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<*> {
        super.createItemViewHolder(parent, viewType)
        return when (viewType) {
            1 -> {
                ItemVH(
                    inflateLayout(
                        parent,
                        R.layout.item_plan_work_item_img_adapter,
                        false
                    ), this as SourcePath
                )
            }
            else -> {
                ItemTollVH(
                    inflateLayout(
                        parent,
                        R.layout.item_plan_work_item_img_locked_adapter,
                        false
                    ), this as SourcePath
                )

            }
        }
    }

    // The last item is the locked one, all others are normal images
    override fun getItemViewType(position: Int): Int {
        // With 5 items, positions 0 to 3 get type 1 and position 4 gets type 2; a list holding a
        // single item shows only the locked holder.
        return if (position >= itemCount - 1) 2 else 1
    }

    /**
     * Shared by every holder and read at click time, so it can be set after items are bound; while
     * null, clicks do nothing.
     */
    var clickAction: (() -> Unit)? = null
    abstract inner class BaseImgVH(view: View, sourcePath: SourcePath) :
        TempletBaseVH<MoeImage>(view, sourcePath) {

        override fun initViews() {
            itemView.setOnClickListener {
                clickAction?.invoke()
            }
        }

        override fun bindItem(position: Int) {
            val layoutParams = itemView.layoutParams
            // smallImages true picks tallHeight (410dp) and false picks shortHeight (318dp); the
            // width is left to wrap content so that the width set later decides it.
            if (smallImages) {
                layoutParams.height = tallHeight
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            } else {
                layoutParams.height = shortHeight
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        fun computeImageWidth(image: MoeImage?): Int {
            val size = image?.normalSize
            return if (size != null) {
                val height = if (smallImages) {
                    tallHeight
                } else {
                    shortHeight
                }
                // This equals size[0] * height / size[1]: with a 1000x2000 image and an 800px
                // height, 2000 / 800 = 2.5 and 1000 / 2.5 = 400px. A zero size[1] gives an
                // infinite float, which toInt turns into Int.MAX_VALUE and the clamp reduces to
                // maxWidth.
                val result = (size[0] / (size[1] * 1.0f / height)).toInt()
                if (result > maxWidth) {
                    maxWidth
                } else result

            } else {
                // A missing image or missing normalSize falls back to the full allowed width.
                maxWidth
            }
        }
    }

    // 预览组图
    inner class ItemVH(view: View, sourcePath: SourcePath) : BaseImgVH(view, sourcePath) {
        override fun bindItem(position: Int) {
            super.bindItem(position)
            val lp = itemView.findViewById<FrescoDraweeView>(R.id.item_image).layoutParams
            lp.width = computeImageWidth(data)
            // Assigning the params back, rather than only mutating them, makes the view request a
            // new layout.
            itemView.findViewById<FrescoDraweeView>(R.id.item_image).layoutParams = lp
            itemView.findViewById<FrescoDraweeView>(R.id.item_image)?.setImageURIWithIntrinsicSize(data.url)
        }

        override fun findViews(itemView: View) {
        }
    }

    // 隐藏最后显示的更多组图
    inner class ItemTollVH(view: View, sourcePath: SourcePath) : BaseImgVH(view, sourcePath) {
        private var image: FrescoDraweeView? = null
        private var tipsView: TextView? = null
        override fun findViews(itemView: View) {
            image = itemView.findViewById(R.id.item_image)
            tipsView = itemView.findViewById(R.id.work_plan_tips_img_num_tv)
        }

        /**
         * Replaces the base listener so that the stats event with planId is sent before
         * clickAction runs.
         */
        override fun initViews() {
            itemView.setOnClickListener {
                StatsReporter.trackXxidClick20122(planId)
                clickAction?.invoke()
            }
        }

        override fun bindItem(position: Int) {
            super.bindItem(position)
            image?.setImageURIWithIntrinsicSize(data.url)
            // Shows the adapter's picCount, e.g. 12 gives "12P", not the number of items in the
            // list.
            tipsView?.text = "${picCount}P"
            // Here the width goes on the whole item, whereas ItemVH sizes only its image view.
            itemView.layoutParams.width = computeImageWidth(data)
            itemView.layoutParams = itemView.layoutParams
        }
    }
}
