/*
 * Builds an empty Space row whose height matches the first video's aspect ratio at full screen
 * width, reserving room in the list. bindItem returns early when the post, its videos or the first
 * video is missing, so the row keeps its earlier size.
 */
package com.zaltatro.moe.community.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Space
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.base.utils.ScreenUtils
import com.zaltatro.moe.community.entity.Post

class VideoStubViewHolder(context: Context) : TempletBaseVH<Post>(Space(context)) {

    private val screenWidth = ScreenUtils.getScreenWidth(itemView.context)

    override fun findViews(itemView: View) {
        itemView.visibility = View.VISIBLE
        // Starts at wrap-content height; bindItem later sets an exact pixel size.
        itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
    }

    override fun initViews() {
    }

    override fun bindItem(position: Int) {
        val post = data ?: return
        val videos = post.videos ?: return
        val video = videos.firstOrNull() ?: return
        val imageSize = video.videoSize
        val w = screenWidth
        // videoSize[0] is treated as width and [1] as height; e.g. screen 1080 and size [1280,
        // 720] give 1080*720/1280 = 607 after integer division.
        val h = (w * imageSize[1]) / imageSize[0]
        val layoutParams = itemView.layoutParams
        if (layoutParams != null) {
            // The layout params are reassigned only when the size changes, so rebinding with the
            // same size requests no new layout.
            if (layoutParams.width != w || layoutParams.height != h) {
                layoutParams.width = w
                layoutParams.height = h
                itemView.layoutParams = layoutParams
            }
        }
    }

}
