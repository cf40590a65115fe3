/*
 * Image-grid adapter for one welfare entry, identified by index, that shows up to maxCount
 * MoeImageFile items. While the list holds fewer than maxCount images, an add tile occupies
 * position 0 and every image shifts down by one. getItemCount, getItemViewType, getItem and the
 * delete handler all apply this same offset, so any change to one must be matched in the others.
 * Add-tile clicks and deletions are reported to the WelfareListener together with index, so the
 * owner can tell which grid changed.
 */
package com.zaltatro.moe.plan.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.community.entity.MoeImage
import com.zaltatro.moe.community.entity.MoeImageFile
import com.zaltatro.moe.widget.FrescoDraweeView

/**
 * index is not used for layout here and is only passed back in both listener callbacks.
 */
class ItemPlanWelFareAdapter(val welfareListener: PlanWelFareAdapter.WelfareListener?,
                             val index: Int,
                             private val pathConfig: SourcePath,
                             mTmpDataList: ArrayList<MoeImageFile>,
                             val maxCount: Int)// 最多显示图片数量
    : TempletRecyclerViewAdapter<MoeImageFile>(pathConfig, mTmpDataList) {


    companion object {
        const val ITEM_ADD = 20
        const val ITEM_IMG = 10
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType) as RecyclerView.ViewHolder
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<*> {
        // Calls the base implementation first and discards the holder it returns.
        super.createItemViewHolder(parent, viewType)
        // Any view type other than ITEM_ADD gets the image layout.
        return if (viewType != ITEM_ADD) {
            val itemView = inflateLayout(parent, R.layout.item_plan_welfare_img_one, false)
            ItemVH(itemView, this as SourcePath)
        } else {
            val itemView = inflateLayout(parent, R.layout.item_plan_welfare_img_add, false)
            AddItemVH(itemView, this as SourcePath)
        }
    }

    override fun getItemViewType(position: Int): Int {//内容数量小于应该显示的总数 默认根据位置 第一位为添加按钮
        // With maxCount 3, two images give the types ADD, IMG, IMG, while three images give IMG,
        // IMG, IMG and no add tile.
        if (dataList.size >= maxCount) {
            return ITEM_IMG
        }
        if (position == 0) {
            return ITEM_ADD
        }
        return ITEM_IMG
    }

    override fun getItemCount(): Int {//内容数量小于应该显示的总数 默认加一项添加按钮
        // With maxCount 3, both two images (2 + 1 add tile) and three images give 3 rows. Above
        // maxCount, every image is still shown, and there is no add tile.
        return if (dataList.size >= maxCount) {
            dataList.size
        } else {
            dataList.size + 1
        }
    }

    override fun getItem(position: Int): Any {
        if (dataList.size >= maxCount) {
            return dataList[position]
        }
        return if (position == 0)
            // Position 0 yields an empty MoeImage for the add tile, and AddItemVH.bindItem does
            // nothing with it.
            MoeImage()
        else dataList[position - 1]
    }

    /**
     * Holder for an image tile, with wechat_img showing the picture and plan_welfare_del_img
     * removing it.
     */
    inner class ItemVH(itemView: View, pathConfig: SourcePath) : TempletBaseVH<MoeImageFile>(itemView, pathConfig) {
        private lateinit var wechatImg: FrescoDraweeView

        private lateinit var delImg: ImageView

        override fun findViews(itemView: View) {
            wechatImg = itemView.findViewById(R.id.wechat_img) as FrescoDraweeView
            delImg = itemView.findViewById(R.id.plan_welfare_del_img) as ImageView
        }

        override fun initViews() {
            delImg.setOnClickListener {//当图片装满后可以删除任意位置图片
                // The full check runs before the removal, so the offset matches the layout the
                // user tapped. For example, with maxCount 3 and two images, deleting at position 2
                // removes dataList[1].
                if (dataList.size >= maxCount) {
                    dataList.removeAt(layoutPosition)
                    welfareListener?.onItemChanged(index, layoutPosition)
                } else {//图片未装满 第一位为添加按钮 下标需减一
                    dataList.removeAt(layoutPosition - 1)
                    welfareListener?.onItemChanged(index, layoutPosition - 1)
                }
                // layoutPosition still names the tapped row here, because it only updates after
                // the next layout pass.
                notifyItemRemoved(layoutPosition)
                // A full list that loses one image gets the add button back at position 0.
                if (dataList.size == maxCount - 1) notifyItemInserted(0)
            }
        }

        override fun bindItem(position: Int) {
            // Local files load from a file URI and other images from a remote URL, both taken from
            // realImagUrl.
            if (data.isLoaclFile) {
                wechatImg.setImageFileUri(data.realImagUrl)
            } else {
                wechatImg.setCustomImgUrl(data.realImagUrl)
            }
        }


    }


    /**
     * Holder for the add tile, which has no views to bind and only reports clicks with this
     * adapter's index.
     */
    inner class AddItemVH(itemView: View, pathConfig: SourcePath) : TempletBaseVH<MoeImage>(itemView, pathConfig) {

        override fun findViews(itemView: View?) {

        }

        override fun initViews() {
            itemView.setOnClickListener {
                welfareListener?.onItemClick(index)
            }
        }

        override fun bindItem(position: Int) {

        }
    }
}
