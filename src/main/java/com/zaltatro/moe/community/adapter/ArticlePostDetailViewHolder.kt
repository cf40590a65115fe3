/*
 * Shows a post's mixed text-and-image article in the detail page by turning the post into content
 * items with ArticleContentHelper and handing them, with the post's recycle flag, to the
 * ll_article_content view. The holder remembers the last post it drew, so rebinding the same post
 * instance does nothing. Child views found by id are kept in a per-holder SparseArray for later
 * lookups.
 */
package com.zaltatro.moe.community.adapter

import android.arch.lifecycle.Lifecycle
import android.util.SparseArray
import android.view.View
import com.zaltatro.moe.R
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.community.helper.ArticleContentHelper
import com.zaltatro.moe.community.widget.ArticleContentView

/**
 * 帖子详情页的文章（渲染图文穿插内容）
 */
class ArticlePostDetailViewHolder(
    itemView: View,
    mLifecycle: Lifecycle
) : PostDetailViewHolder(itemView, mLifecycle) {


    override fun updateContent(post: Post) {
        // The check is by identity, so an equal but separate Post object is drawn again, while the
        // same object is skipped.
        if (data == null || currentPost === post) {
            return
        }
        currentPost = post
        // The recycle flag is set before setData, so the view already has it when the items are
        // laid out.
        val contentItems = ArticleContentHelper.toContentItems(post)
        itemView.findViewById<ArticleContentView>(R.id.ll_article_content).setPostRecycle(post.isRecyclePost)
        itemView.findViewById<ArticleContentView>(R.id.ll_article_content).setData(contentItems)
    }

    /**
     * Created on first lookup and kept for the life of the holder.
     */
    private var viewCache2: SparseArray<View>? = null
    private var currentPost: Post? = null

    override fun <T : View> findViewCached(resId: Int): T? {
        var cache = viewCache2
        if (cache == null) {
            cache = SparseArray()
            viewCache2 = cache
        }
        // A missing entry triggers a real findViewById on containerView, and that result is stored
        // under the id; with no containerView the method returns null and stores nothing.
        var view = cache.get(resId)
        if (view == null) {
            val itemView = containerView ?: return null
            view = itemView.findViewById(resId)
            cache.put(resId, view)
        }
        return view as? T
    }

}
