/*
 * Shows video comment replies in a RecyclerView and turns row gestures into navigation, like
 * requests and follow updates. getItemViewType maps each reply to one of two holder layouts. Both
 * kinds of holder get the same listeners once, when created, through bindClickListeners, and
 * bindItem hands the reply to the holder's bindReply. Taps, long presses and nested-comment long
 * presses go out to the optional clickListener. Reply, like, user and follow actions arrive from
 * the holder's ItemActionListener and are handled here against the reply at the holder's current
 * position.
 */
package com.zaltatro.moe.video.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zaltatro.framework.component.utils.ToastUtils
import com.zaltatro.moe.R
import com.zaltatro.moe.base.AppNavigator
import com.zaltatro.moe.base.adapter.BaseRecyclerAdapter
import com.zaltatro.moe.community.entity.CmyCommentEntity
import com.zaltatro.moe.community.entity.CmyReplyEntity
import com.zaltatro.moe.community.logic.ReplyLikeLogic
import com.zaltatro.moe.me.ui.MoeVisitorActivity

class CommentReplyAdapter(replys: List<CmyReplyEntity>?) : BaseRecyclerAdapter<CmyReplyEntity, RecyclerView.ViewHolder>(replys) {

    /**
     * Optional; while null, item clicks, long clicks and nested-comment long clicks are ignored.
     */
    var clickListener: ReplyClickListener? = null
    /**
     * Class simple name, passed to ReplyLikeLogic with each like or unlike request.
     */
    private val tag: String

    init {
        this.tag = this.javaClass.simpleName
    }

    override fun createViewHolder(inflater: LayoutInflater, group: ViewGroup?, i: Int): RecyclerView.ViewHolder {
        return onCreateItemViewHolder(inflater, group, i)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
        bindItem(holder as CommentReplyHolder, i)
    }

    /**
     * TYPE_WORD gets the word layout; any other type, including TYPE_UNSUPPORTED, gets the
     * unsupported layout, and both kinds receive the same listeners.
     */
    protected fun onCreateItemViewHolder(inflater: LayoutInflater, group: ViewGroup?, i: Int): CommentReplyHolder {
        when (i) {
            TYPE_WORD -> return createWordViewHolder(inflater, group)
            else -> return createUnsupportedViewHolder(inflater, group)
        }
    }

    private fun createWordViewHolder(inflater: LayoutInflater, group: ViewGroup?): CommentReplyHolder {
        val holder = WordReplyViewHolder(inflater.inflate(R.layout.item_video_detail_comment_word, group, false))
        bindClickListeners(holder)
        return holder
    }

    /**
     * Listeners are attached once per holder and look up the item by holder.layoutPosition only
     * when they fire, so a recycled holder acts on whichever reply it currently shows.
     */
    private fun bindClickListeners(holder: CommentReplyHolder) {
        val itemView = holder.itemView
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (clickListener != null) {
                    clickListener!!.onItemClick(holder, getItem(holder.layoutPosition))
                }
            }
        })

        itemView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(view: View): Boolean {
                if (clickListener != null) {
                    clickListener!!.onItemLongClick(holder, getItem(holder.layoutPosition))
                }
                // Returning true consumes the long press, so no ordinary click is delivered after
                // it.
                return true
            }
        })

        holder.listener = object : CommentReplyHolder.ItemActionListener {
            override fun onReplyClick() {
                val reply = getItem(holder.layoutPosition)
                // The title is the reply's level followed by 楼, e.g. level 3 gives "3楼".
                AppNavigator.openCommentDetailDefault(itemView.context, reply.reply_id, String.format("%s楼", reply.level), reply, 0)
            }

            // Toggles based on the reply's current isLiked state. The local entity changes only in
            // onSuccess, and then the row is rebound at the position read at that moment. On
            // failure the reply is left as it was and the error text is toasted.
            override fun onLikeClick() {
                val reply = getItem(holder.layoutPosition)
                if (reply.isLiked) {
                    ReplyLikeLogic.getInstance().unlikeReply(reply, tag, object : ReplyLikeLogic.LikeCallback {
                        override fun onSuccess(result: CmyReplyEntity?) {
                            reply.setLikedAndCount(false)
                            notifyItemChanged(holder.layoutPosition)
                        }

                        override fun onFailure(result: CmyReplyEntity?, error: String?) {
                            ToastUtils.show(itemView.context, error)
                        }
                    })
                } else {
                    ReplyLikeLogic.getInstance().likeReply(reply, tag, object : ReplyLikeLogic.LikeCallback {
                        override fun onSuccess(result: CmyReplyEntity?) {
                            reply.setLikedAndCount(true)
                            notifyItemChanged(holder.layoutPosition)
                        }

                        override fun onFailure(result: CmyReplyEntity?, error: String?) {
                            ToastUtils.show(itemView.context, error)
                        }
                    })
                }
            }

            override fun onUserClick() {
                val reply = getItem(holder.layoutPosition)
                MoeVisitorActivity.startActivity(holder.context, reply.user_id.toString(), null)
            }

            // One user can author several replies, so every matching reply is updated and the
            // whole list is refreshed, not just this row.
            override fun onFollowChanged(targetUserId: String, isFollow: Boolean) {
                updateFollowedReplies(targetUserId, isFollow, items)
                notifyDataSetChanged()
            }

            override fun onCommentLongClick(reply: CmyReplyEntity, comment: CmyCommentEntity) {
                if (clickListener != null) {
                    clickListener!!.onCommentClick(holder, reply, comment)
                }
            }
        }
    }

    /**
     * Returns true if at least one reply by targetUserId had a different follow state; a null or
     * empty list returns false, and replies already in the requested state are left alone. E.g.
     * three replies by user 7, one already followed, with isFollow true: two are changed and the
     * result is true.
     */
    private fun updateFollowedReplies(targetUserId: String, isFollow: Boolean, replies: List<CmyReplyEntity>?): Boolean {
        if (replies == null || replies.size == 0) {
            return false
        }
        var followUpdated = false
        for (reply in replies) {
            if (reply.user_id.toString() == targetUserId && reply.isFollowed != isFollow) {
                reply.isFollowed = isFollow
                followUpdated = true
            }
        }
        return followUpdated
    }

    private fun createUnsupportedViewHolder(inflater: LayoutInflater, group: ViewGroup?): CommentReplyHolder {
        val holder = ReplyViewHolder(inflater.inflate(R.layout.item_video_detail_comment_unsupported, group, false))
        bindClickListeners(holder)
        return holder
    }

    /**
     * Drawing is left to the holder; i indexes straight into the adapter's items.
     */
    fun bindItem(holder: CommentReplyHolder, i: Int) {
        holder.bindReply(getItem(i))
    }

    interface ReplyClickListener {
        fun onItemClick(holder: RecyclerView.ViewHolder, reply: CmyReplyEntity)

        fun onItemLongClick(holder: RecyclerView.ViewHolder, reply: CmyReplyEntity)

        fun onCommentClick(holder: RecyclerView.ViewHolder, reply: CmyReplyEntity, comment: CmyCommentEntity)
    }

    /**
     * Only a viewType of exactly 100 uses the word layout; every other value falls back to
     * TYPE_UNSUPPORTED.
     */
    override fun getItemViewType(i: Int): Int {
        val reply = getItem(i)
        return if (reply.viewType == 100) {
            TYPE_WORD
        } else {
            TYPE_UNSUPPORTED
        }
    }

    companion object {

        private const val TYPE_WORD = 1
        private const val TYPE_UNSUPPORTED = 2
    }
}
