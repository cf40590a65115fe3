/*
 * Binds one reply to a video-detail comment row: author, time, follow button, medals, like state
 * and an optional nested list of comments. The constructor wires the row's views once and forwards
 * each gesture to listener, which the owning adapter sets after creation; until then those taps do
 * nothing. bindReply runs on every rebind and records the reply in currentReply. It also reuses a
 * nested CmyTwoCommentAdapter, which it creates on the first bind that has comments.
 */
package com.zaltatro.moe.video.adapter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.zaltatro.framework.component.utils.DateUtil
import com.zaltatro.moe.R
import com.zaltatro.moe.base.adapter.CommonViewHolder
import com.zaltatro.moe.base.path.SourcePath
import com.zaltatro.moe.common.view.CareView
import com.zaltatro.moe.community.adapter.CmyTwoCommentAdapter
import com.zaltatro.moe.community.entity.CmyCommentEntity
import com.zaltatro.moe.community.entity.CmyReplyEntity
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.widget.AvatarLayout
import com.zaltatro.moe.widget.UserMedalsView

/**
 * 视频详情页评论条目
 */
open class CommentReplyHolder(itemView: View) : CommonViewHolder(itemView) {
    /**
     * Created on the first bind that has comments and kept for the holder's lifetime; later binds
     * only swap its data.
     */
    private var commentAdapter: CmyTwoCommentAdapter? = null
    /**
     * Latest bound reply, read by the nested long-click listener so it reports the current reply
     * rather than the one seen when the adapter was built.
     */
    private var currentReply: CmyReplyEntity? = null
    var listener: ItemActionListener? = null
    /**
     * Read once at construction, so a later change of the logged-in user does not reach an
     * existing holder.
     */
    private val currentUserId: Int

    init {
        currentUserId = MoeUserDao.getUserIntegerID()
        val clickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                // Name and avatar both open the user; the like icon toggles the like.
                when (v.id) {
                    R.id.user_name_tv, R.id.portrait_view -> listener?.onUserClick()
                    R.id.is_parse_icon -> listener?.onLikeClick()
                }
            }
        }

        findView<View>(R.id.portrait_view).setOnClickListener(clickListener)
        findView<View>(R.id.user_name_tv).setOnClickListener(clickListener)
        findView<View>(R.id.is_parse_icon).setOnClickListener(clickListener)
        val t = findView<CareView>(R.id.tv_follow)
        // Follow changes from the button go straight to listener, where the adapter updates every
        // reply by that user.
        t.setCareCallback(object : CareView.UserCareCallback {
            override fun onCareChanged(tagetUid: String, followState: Boolean) {
                listener?.onFollowChanged(tagetUid, followState)
            }
        })
    }

    open fun bindReply(reply: CmyReplyEntity) {
        currentReply = reply
        findView<CareView>(R.id.tv_follow).bind(reply.user, reply.isFollowed)
        val replyTimeView = getTextView(R.id.time_tv)
        // create_time is in seconds and is scaled to milliseconds to compare with the current
        // time, e.g. 90 becomes 90000.
        replyTimeView.text = DateUtil.twoDateDistance(context, reply.create_time * 1000, System.currentTimeMillis())
        findView<AvatarLayout>(R.id.portrait_view).setUser(reply.user)
        val user = reply.user
        // With no user, the name text and colour keep whatever an earlier bind left in this
        // recycled view.
        if (user != null) {
            val userTv = getTextView(R.id.user_name_tv)
            userTv.text = user.nickname


            val nicknameTV = getTextView(R.id.user_name_tv)
            // Replies written by the current user get a distinct name colour.
            val colorId = if (currentUserId == reply.user_id) R.color.b_color_comment_reply_username else R.color.b_color_t3
            nicknameTV.setTextColor(ContextCompat.getColor(nicknameTV.context, colorId))
        }

        val louzhuIv = findView<View>(R.id.louzhu_iv)
        // The marker shows only when the reply's author is also the post's author.
        louzhuIv.visibility = if (reply.post_user_id == reply.user_id) View.VISIBLE else View.GONE
        findView<UserMedalsView>(R.id.user_medal_icon).showMedalImages(user?.identity, iconSize = 18f, spacing = 2f)
        val replyCountView = getTextView(R.id.parse_num_tv)
        val isParsed = reply.isLiked

        // With zero likes the count is hidden, but INVISIBLE keeps its space, so the row does not
        // shift when the first like arrives.
        if (reply.like_cnt > 0) {
            replyCountView.text = reply.like_cnt.toString()
            replyCountView.isSelected = isParsed
            replyCountView.visibility = View.VISIBLE
        } else {
            replyCountView.visibility = View.INVISIBLE
        }

        val likeView = findView<View>(R.id.is_parse_icon)
        likeView.isSelected = isParsed
        val replyListView = findView<RecyclerView>(R.id.reply_list)

        // A null or empty comment list hides the nested list; an adapter created earlier keeps its
        // old data until a later bind with comments.
        if (reply.comment.isNullOrEmpty()){
            replyListView.visibility = View.GONE
        }else {
            replyListView.visibility = View.VISIBLE
            if (commentAdapter == null) {
                commentAdapter = CmyTwoCommentAdapter(object : SourcePath {
                    override fun getSourcePath(): String {
                        return "unknown"
                    }

                    override fun getOtherName(): String {
                        return "unknown"
                    }
                }, reply.comment, reply.comment_cnt)
                commentAdapter!!.setClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        listener?.onReplyClick()
                    }
                })
                commentAdapter!!.setLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(v: View): Boolean {
                        // The comment is taken by cast from the pressed view's tag. currentReply
                        // is set at the start of every bind, so the captured reply is only a
                        // fallback.
                        listener?.onCommentLongClick(currentReply ?: reply, v.tag as CmyCommentEntity)
                        return true
                    }
                })
                commentAdapter!!.setTextColorRes(R.color.b_color_t4)
                replyListView.layoutManager = LinearLayoutManager(context)
                replyListView.adapter = commentAdapter
            }
            // Runs on every bind, including the first, so the reused adapter always shows this
            // reply's comments and reply limit.
            commentAdapter?.let {
                it.setData(reply.comment)
                it.setReplyLimit(reply.comment_cnt)
                it.notifyDataSetChanged()
            }
        }



    }

    interface ItemActionListener {
        fun onReplyClick()

        fun onLikeClick()

        fun onUserClick()

        fun onFollowChanged(targetUserId: String, isFollow: Boolean)

        fun onCommentLongClick(reply: CmyReplyEntity, comment: CmyCommentEntity)
    }
}
