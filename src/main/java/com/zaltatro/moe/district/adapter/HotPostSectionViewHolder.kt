/*
 * Hosts a vertical nested list of hot posts inside one row of an outer list. The HotPostAdapter is
 * created on the first non-empty bind and reused after that. Taps on inner items are turned back
 * into entities and passed out through itemClickListener, which is read on every tap, so it can be
 * set or replaced at any time.
 */
package com.zaltatro.moe.district.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.base.adapter.OnItemClickListener
import com.zaltatro.moe.district.entity.HotPostEntity

class HotPostSectionViewHolder(itemView: View, pool: RecyclerView.RecycledViewPool?) : CommonViewHolder(itemView, 1) {

    var itemClickListener: ((HotPostEntity) -> Unit)? = null
    private var hotPostAdapter: HotPostAdapter? = null
    private var hotPosts: List<HotPostEntity>? = null

    /**
     * Change animations are off. When a pool is given, this inner list shares recycled views with
     * other lists that use the same pool.
     */
    init {
        findView<RecyclerView>(R.id.rv_circle_hot_post_list).apply {
            itemAnimator = null
            pool?.let { setRecycledViewPool(it) }
        }
    }

    fun bindHotPosts(hotPostList: List<HotPostEntity>?) {
        // Lists are compared with equals, so a new list with equal contents is skipped just like
        // the same instance. A null list following a null list also returns here.
        if (hotPosts == hotPostList) {
            return
        }
        hotPosts = hotPostList
        val rv_hot_posts = findView<RecyclerView>(R.id.rv_circle_hot_post_list)
        if (hotPostList == null || hotPostList.isEmpty()) {
            rv_hot_posts.visibility = View.GONE
            return
        }
        rv_hot_posts.visibility = View.VISIBLE
        if (hotPostAdapter == null) {
            hotPostAdapter = HotPostAdapter()
            hotPostAdapter!!.setOnItemClickListener(HotPostClickListener(hotPostAdapter!!, this))
            rv_hot_posts.layoutManager = LinearLayoutManager(context)
            rv_hot_posts.adapter = hotPostAdapter
        }
        hotPostAdapter?.replaceAll(hotPostList)
    }

    /**
     * Reads the section's itemClickListener on each tap and resolves the tapped position to its
     * entity through the adapter.
     */
    private class HotPostClickListener(private val adapter: HotPostAdapter, private val section: HotPostSectionViewHolder) : OnItemClickListener {
        override fun onItemClick(group: ViewGroup, view: View, i: Int, l: Long) {
            section.itemClickListener?.invoke(adapter.getItem(i) as HotPostEntity)
        }
    }

}
