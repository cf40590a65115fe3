/*
 * Shows up to three images, each linked to a post by postId; tapping one logs the post id and
 * opens that post's detail page, passing the holder as the source path.
 */
package com.zaltatro.moe.self.adapter

import android.view.View
import android.view.ViewGroup
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.ListTracker
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.common.kotlin.setOnSingleClickListener
import com.zaltatro.moe.self.entity.RecommendImgEntity
import com.zaltatro.moe.widget.FrescoDraweeView

class RecCareUserItemImgAdapter(sourcePath: SourcePath, mDataList: List<*>) : TempletRecyclerViewAdapter<Any?>(sourcePath, mDataList) {

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): TempletBaseVH<*> {
        super.onCreateViewHolder(parent, i)
        return ItemVH(inflateLayout(parent, R.layout.item_rec_care_user_img, false), this)
    }

    /**
     * Capped at three, so 7 images show 3 and 2 show 2.
     */
    override fun getItemCount(): Int =if (super.getItemCount() > 3) 3 else super.getItemCount()

    class ItemVH(itemView: View, sourcePath: SourcePath) : TempletBaseVH<RecommendImgEntity>(itemView, sourcePath) {

        override fun initViews() {
            itemView.setOnSingleClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // data is read when the tap happens, so the click follows whichever item the
                    // holder was last bound to.
                    ListTracker.trackClick20179(data.postId.toString())
                    AppNavigator.openPostDetail(view.context, data.postId, this@ItemVH)
                }

            })
        }

        override fun findViews(view: View) {

        }

        override fun bindItem(i: Int) {
            // The image is set only when the root view is itself a FrescoDraweeView; otherwise
            // binding changes nothing.
            if (itemView is FrescoDraweeView) {
                (itemView as FrescoDraweeView).setImageURIWithIntrinsicSize(data.imgUrl)
            }
        }
    }
}
