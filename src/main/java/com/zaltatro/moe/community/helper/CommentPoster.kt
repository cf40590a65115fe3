/*
 * Publishes a reply to a post, or a comment on a reply, through a PostRepliesLogic that reports
 * back to this object's onLogicCallback. Each send builds its entity locally, stores a result
 * closure capturing that entity and the caller's handlers, and replaces sender with a new logic
 * object. onLogicCallback then picks the closure by the sending flag and the result code. Only the
 * latest sender is kept, so cancel releases just that one.
 */
package com.zaltatro.moe.community.helper

import android.text.TextUtils
import com.jalratia.wsing.base.BaseLogic
import com.jalratia.wsing.base.UIGeter
import com.zaltatro.moe.analytics.FeedTracker
import com.zaltatro.moe.community.entity.CmyCommentEntity
import com.zaltatro.moe.community.entity.CmyReplyEntity
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.community.logic.PostRepliesLogic
import com.zaltatro.moe.subject.entity.SubjectEntity
import com.zaltatro.moe.user.MoeUserEntity
import com.zaltatro.moe.utils.MentionTopicParser

class CommentPoster(private val user: MoeUserEntity) : BaseLogic.LogicCallback {

    private val tag = "comment"
    /**
     * True only from sendReply until a reply result code arrives; it decides which stored closure
     * gets a result.
     */
    private var sending: Boolean = false
    private var sender: PostRepliesLogic? = null
    /**
     * Replaced on every sendReply, so only the latest reply's handlers are ever called.
     */
    private var replyCallback: ((UIGeter, Int) -> Unit)? = null
    private var commentCallback: ((UIGeter, Int) -> Unit)? = null

    fun sendReply(
        post: Post,
        content: String,
        atUsers: List<MoeUserEntity>,
        onError: ((String) -> Unit)?,
        onSuccess: ((reply: CmyReplyEntity, msg: String) -> Unit)?,
    ) {
        var topic: String? = null
        var replyContent = content
        // parts[1], when non-empty, becomes the topic sent with the reply, and parts[0], when
        // non-empty, replaces the text; if parts is null or an entry is empty, the raw content is
        // used and no topic is sent.
        val parts = MentionTopicParser.parseContentWithTags(
            content,
            atUsers,
            ArrayList<SubjectEntity>(),
            true
        )
        if (parts != null) {
            if (!TextUtils.isEmpty(parts[1])) {
                topic = parts[1]
            }
            if (!TextUtils.isEmpty(parts[0])) {
                replyContent = parts[0]
            }
        }
        // This same local object is passed to publishReply and later handed to onSuccess.
        val reply = CmyReplyEntity()
        reply.post_id = post.post_id
        reply.like_cnt = 0
        reply.comment = ArrayList()
        reply.user_id = user.userId_int
        reply.post_user_id = post.user_id
        reply.user = user
        reply.is_like = 0
        reply.content = replyContent
        reply.status = 1
        // Creation time is stored in seconds, not milliseconds.
        reply.create_time = System.currentTimeMillis() / 1000
        reply.isNull = 0
        FeedTracker.reportFeedLikeClick("0")
        // Only 513 reaches onSuccess and only 1281 or 1025 reach onError; any other code is
        // ignored.
        replyCallback = { geter, callbackType ->
            when (callbackType) {
                513 -> onSuccess?.invoke(reply, geter.getMessage())
                1281, 1025 -> onError?.invoke(geter.getMessage())
            }
        }
        // Must be set before publishReply so the reply's result is routed to replyCallback.
        sending = true
        sender = PostRepliesLogic(tag, this)
        sender?.publishReply(reply, post.getPost_id(), replyContent, null, 0L, null, topic)
    }

    fun sendComment(
        replyEntity: CmyReplyEntity,
        content: String,
        onError: ((String) -> Unit)?,
        onSuccess: ((commentId: Int?, comment: CmyCommentEntity, msg: String) -> Unit)?,
    ) {
        val comment = CmyCommentEntity()
        comment.setContent(content)
        comment.setFrom_user_id(user.userId_int)
        comment.from_nickname = user.nickname
        FeedTracker.reportFeedLikeClick("0")
        commentCallback = { geter, callbackType ->
            when (callbackType) {
                // commentId comes from the result's getArg1.
                514 -> onSuccess?.invoke(geter.getArg1(), comment, geter.getMessage())
                1282, 1026 -> onError?.invoke(geter.getMessage())
            }
        }
        // sending is left unchanged; this result goes to commentCallback by its code, even while a
        // reply is still waiting for its callback.
        sender = PostRepliesLogic(tag, this)
        sender?.addComment(replyEntity, comment, replyEntity.reply_id, -1, content)
    }

    /**
     * The stored closures stay set after release, and an earlier sender replaced by a later send
     * is not released here.
     */
    fun cancel() {
        sender?.release()
    }

    /**
     * While a reply is pending, its result (513, 1281 or 1025) goes to the reply handler and clears
     * the flag; any other result goes to the comment handler.
     * A null geter is replaced by an empty UIGeter so handlers never receive null.
     */
    override fun onLogicCallback(geter: UIGeter?, callbackCode: Int) {
        if (sending && (callbackCode == 513 || callbackCode == 1281 || callbackCode == 1025)) {
            replyCallback?.invoke(geter ?: UIGeter(), callbackCode)
            sending = false
        } else {
            commentCallback?.invoke(geter ?: UIGeter(), callbackCode)
        }
    }
}
