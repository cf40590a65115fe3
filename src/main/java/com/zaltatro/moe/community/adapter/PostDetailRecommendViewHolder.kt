/*
 * Shows recommended posts in a horizontal inner RecyclerView and reports a tapped post through an
 * optional callback. bindItem creates the adapter and layout manager once, then replaces the
 * adapter's items whenever a different list arrives.
 */
package com.zaltatro.moe.community.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.OnItemClickListener
import com.zaltatro.moe.community.entity.Post

class PostDetailRecommendViewHolder(itemView: View) :
    TempletBaseVH<List<Post>>(itemView) {

    private var itemClickCallback: ((Post) -> Unit)? = null

    private var recommendAdapter: RecommendationAdapter? = null
    private var recommendData: List<Post>? = null

    private val rv_post_detail_recommendation: RecyclerView
        get() = itemView.findViewById(R.id.rv_post_detail_recommendation)

    fun setOnItemClickCallback(callback: ((Post) -> Unit)?) {
        itemClickCallback = callback
    }

    override fun findViews(itemView: View) {
    }

    override fun initViews() {
    }

    override fun bindItem(position: Int) {
        if (data == null) return
        // Null, empty, or the same list instance as last time (compared by identity, not contents)
        // leaves the current items in place, so an empty list does not clear earlier
        // recommendations.
        if (data.isEmpty() || data === recommendData)
            return
        recommendData = data

        if (recommendAdapter == null) {
            recommendAdapter = RecommendationAdapter()
            recommendAdapter!!.setOnItemClickListener(RecommendItemClickListener(recommendAdapter!!, this))

            rv_post_detail_recommendation.adapter = recommendAdapter
            rv_post_detail_recommendation.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
        recommendAdapter?.replaceAll(recommendData)
    }

    private class RecommendItemClickListener(
        private val adapter: RecommendationAdapter,
        private val holder: PostDetailRecommendViewHolder
    ) : OnItemClickListener {
        override fun onItemClick(group: ViewGroup?, view: View, position: Int, id: Long) {
            // The callback is read from the holder at click time, so one set after the first bind
            // still receives the post at that position.
            holder.itemClickCallback?.invoke(adapter.getItem(position))
        }
    }
}
