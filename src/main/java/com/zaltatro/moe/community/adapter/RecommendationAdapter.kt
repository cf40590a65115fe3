/*
 * Binds recommended posts into one card layout showing a cover, the title and two icons. For video
 * posts the cover URL comes from the first video's cover; for other posts it comes from the cover
 * or the first image. When that gives null or empty text, a local default drawable is shown
 * instead. The player icon follows the video flag and the long-photo icon follows the post's
 * long-image flag.
 */
package com.zaltatro.moe.community.adapter

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.widget.FrescoDraweeView

class RecommendationAdapter : BaseRecyclerAdapter<Post, RecyclerView.ViewHolder>() {
    override fun createViewHolder(inflater: LayoutInflater, group: ViewGroup, i: Int): RecyclerView.ViewHolder {
        return createItemHolder(inflater, group, i)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        bindItem(holder as CommonViewHolder, i)
    }

    protected fun createItemHolder(inflater: LayoutInflater, group: ViewGroup, i: Int): CommonViewHolder {
        return CommonViewHolder(inflater.inflate(R.layout.item_post_detail_recommendation, group, false))
    }
    fun bindItem(holder: CommonViewHolder, i: Int) {
        val post = getItem(i)
        val isVideo = post.viewType == Post.VIEW_TYPE_VIDEO
        val isLongImage = post.isLongImage
        val coverUrl : String? = if (isVideo) post.videos?.firstOrNull()?.cover_url else post.coverOrFirstImage?.getUrl(0)
        // TextUtils.isEmpty is true for both null and empty text, so the !! in the else branch
        // cannot throw.
        if(TextUtils.isEmpty(coverUrl)){
            (holder.findView<View>(R.id.dv_post_detail_recommendation_cover) as FrescoDraweeView).setImageResId(R.drawable.cover_picdefault_pic)
        }else{
            (holder.findView<View>(R.id.dv_post_detail_recommendation_cover) as FrescoDraweeView).setImageUrlWithDpSize(coverUrl!!,110,110)
        }
        holder.getTextView(R.id.tv_post_detail_recommendation_title).text = post.title
        // Both icons are set on every bind so that recycled holders do not keep the previous
        // post's state.
        holder.findView<View>(R.id.iv_post_detail_player).visibility = if(isVideo) View.VISIBLE else View.GONE
        holder.findView<View>(R.id.iv_post_detail_long_photo).visibility = if(isLongImage) View.VISIBLE else View.GONE
    }

}
