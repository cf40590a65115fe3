/*
 * Shows paid images that the user can pick for purchase when they are not yet authorized. Each tap
 * flips the entity's toSelectImg flag, shows or hides the check icon at once and then tells the
 * SelectionListener. bindItem redraws both icons from the entity, so recycled rows stay in step
 * with the data.
 */
package com.zaltatro.moe.plan.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.moe.R
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.common.kotlin.getStringRes
import com.zaltatro.moe.common.kotlin.setInvisible
import com.zaltatro.moe.common.kotlin.setVisible
import com.zaltatro.moe.common.kotlin.showToast
import com.zaltatro.moe.community.entity.PaidMoeImage
import com.zaltatro.moe.widget.FrescoDraweeView

/**
 * When isLocked is true, taps never change selection and only show a hint toast.
 */
class PlanWorkBuyImgListAdapter<T : PaidMoeImage>(val isLocked: Boolean, val selectListener: SelectionListener?,
                                                  path: SourcePath, mDataList: ArrayList<T>)
    : TempletRecyclerViewAdapter<T>(path, mDataList) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TempletBaseVH<*> {
        super.onCreateViewHolder(parent, viewType)
        return ItemVH(inflateLayout(parent, R.layout.item_layout_buy_list_img, false), this)
    }

    inner class ItemVH(itemView: View, path: SourcePath) : TempletBaseVH<T>(itemView, path) {
        override fun initViews() {
            itemView.setOnClickListener {
                if (this@PlanWorkBuyImgListAdapter.isLocked) {
                    getStringRes(R.string.return_buy_pic_list_long_tips).showToast()
                } else if (!data.isAuthorized) {
                    data.toSelectImg = !data.toSelectImg
                    if (data.toSelectImg) {
                        // The icon is changed directly instead of through notifyItemChanged, so
                        // the row is not rebound.
                        itemView.findViewById<ImageView>(R.id.bug_img_select_iv).setVisible()
                    } else {
                        itemView.findViewById<ImageView>(R.id.bug_img_select_iv).setInvisible()
                    }
                    this@PlanWorkBuyImgListAdapter.selectListener?.onSelectionChanged()
                }
            }
        }

        override fun bindItem(position: Int) {
            // is_auth_tv is shown only for images that are not yet authorized.
            if (data.isAuthorized) {
                itemView.findViewById<ImageView>(R.id.is_auth_tv).setInvisible()
            } else {
                itemView.findViewById<ImageView>(R.id.is_auth_tv).setVisible()
            }
            if (data.toSelectImg) { // 选择
                itemView.findViewById<ImageView>(R.id.bug_img_select_iv).setVisible()
            } else {
                itemView.findViewById<ImageView>(R.id.bug_img_select_iv).setInvisible()
            }
            val imgIv = itemView.findViewById<FrescoDraweeView>(R.id.bug_img_iv)
            // Views are looked up on each bind because findViews keeps no references.
            imgIv.setImageURIWithIntrinsicSize(data.url)
        }

        override fun findViews(itemView: View?) {
        }
    }

    /**
     * Called after every selection toggle with no arguments, so the listener must inspect the data
     * itself to learn the new selection.
     */
    interface SelectionListener {
        fun onSelectionChanged()
    }
}
