/*
 * Lists a topic's posts under a header card for that topic. getItemCount, getItemViewType and
 * getItem put the header at position 0 and shift each later position down by one before asking the
 * parent. Post holders come from the parent, get a highlighted title and an exposure report when
 * opened, and are restyled after the parent binds them.
 */
package com.zaltatro.moe.self.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalratia.wsing.template.common.adapter.TempletBaseVH
import com.zaltatro.moe.R
import com.zaltatro.moe.analytics.CardTracker
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.community.adapter.BasePostVH
import com.zaltatro.moe.community.adapter.CommunityPostAdapter
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.self.entity.IndexEntity
import com.zaltatro.moe.widget.FrescoDraweeView

/**
 * topic may be null; the header still takes position 0 but binds nothing, and no exposure reports
 * are sent.
 */
class CarouselTopicPostsAdapter(iHasSourcePath: SourcePath, dataList: ArrayList<Post>, private val topic: IndexEntity.Topic?) : CommunityPostAdapter(iHasSourcePath, dataList) {

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): TempletBaseVH<*> {
        // Only position 0 reports HEADER, so there is exactly one header holder per list; every
        // other type is built by the parent.
        return if (i == HEADER) {
            val view = inflateLayout(parent, R.layout.item_carousel_topic_posts_header, false)
            HeaderViewHolder(view, this)
        } else {
            val vh = super.onCreateViewHolder(parent, i) as TempletBaseVH<*>
            if (vh is BasePostVH) {
                vh.setHighlightTitle(true)
                vh.setOpenCallback(object : BasePostVH.PostClickCallback() {
                    override fun onPostClicked(post: Post?) {
                        val topicId: String? = topic?.id?.toString()
                        val postId: String? = post?.post_id?.toString()
                        // The exposure is reported only when both ids are non-empty, so a null
                        // topic or a post without post_id sends nothing.
                        if (!topicId.isNullOrEmpty() && !postId.isNullOrEmpty()) {
                            CardTracker.reportCardXxTzExposure(topicId, postId)
                        }
                    }

                })
            }
            vh
        }
    }

    override fun bindViewHolder(holder: TempletBaseVH<*>, i: Int) {
        super.bindViewHolder(holder, i)
        if (holder is BasePostVH) {
            // Position 1 is the first post because the header sits at 0, so only that row gets the
            // menu-dialog background and every later post gets the plain colour.
            if (i == 1) {
                holder.itemView.background = ContextCompat.getDrawable(holder.context, R.drawable.bg_option_menu_dialog)
            } else {
                holder.itemView.background = ContextCompat.getDrawable(holder.context, R.color.b_color_c4)
            }
        }
    }

    // The topic header takes position 0, so the posts are shifted by one.
    override fun getItemCount(): Int {
        val itemCount = super.getItemCount()
        // With no posts the header is dropped too: 0 stays 0, while 5 posts give 6 rows.
        return if (itemCount == 0) {
            itemCount
        } else itemCount + 1
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            // Position 0 is the header; position 3 asks the parent for the type of post 2.
            0 -> HEADER
            else -> super.getItemViewType(position - 1)
        }
    }

    override fun getItem(i: Int): Any? {
        if (i == 0) {
            return topic
        }
        return super.getItem(i - 1)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The listener is added to each RecyclerView this adapter is attached to and removed on
        // detach, so unregisterEvents runs when that view leaves the window.
        recyclerView.addOnAttachStateChangeListener(attachListener2)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.removeOnAttachStateChangeListener(attachListener2)
    }
private val attachListener2 = object : View.OnAttachStateChangeListener{
        override fun onViewAttachedToWindow(v: View?) {

        }

        override fun onViewDetachedFromWindow(v: View?) {
            unregisterEvents()
        }

    }
    private class HeaderViewHolder(itemView: View, path: SourcePath) : TempletBaseVH<IndexEntity.Topic>(itemView, path) {

        override fun initViews() {

        }

        override fun findViews(itemView: View) {

        }

        override fun bindItem(i: Int) {
            val topic = data
            if (topic != null) {
                val cover = itemView.findViewById<FrescoDraweeView>(R.id.dv_topic_cover)
                cover.setImageURIWithIntrinsicSize(topic.cover)

                val title = itemView.findViewById<TextView>(R.id.tv_topic_title)
                // The name is wrapped in hash signs, so a name of abc shows as #abc#.
                title.text = String.format("#%s#", topic.name)

                val desc = itemView.findViewById<TextView>(R.id.tv_topic_desc)
                desc.text = topic.description
            }

        }
    }

    companion object {
        private const val HEADER = -1000
    }

}
