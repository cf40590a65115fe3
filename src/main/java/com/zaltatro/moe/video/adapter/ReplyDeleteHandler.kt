/*
 * Opens a menu for a reply, or for one comment under a reply. It works out the viewer's role and
 * ownership from the user read at construction and from the post's author and block. It then wires
 * callbacks that drop deleted items from the adapter, lower post.reply_cnt and invoke onDeleted.
 * Whole-reply deletions go through removeReply, comment deletions through removeComment, and pin
 * results only show a toast.
 */
package com.zaltatro.moe.video.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import com.zaltatro.framework.component.utils.ToastUtils
import com.zaltatro.moe.community.ManagerCache
import com.zaltatro.moe.community.dialog.CommentMenuDialog
import com.zaltatro.moe.community.entity.CmyCommentEntity
import com.zaltatro.moe.community.entity.CmyReplyEntity
import com.zaltatro.moe.community.entity.Post
import com.zaltatro.moe.community.logic.ReplyActionLogic
import com.zaltatro.moe.community.player.RecordPlayManager2
import com.zaltatro.moe.community.utils.CmyAuthorUtils
import com.zaltatro.moe.user.MoeUserDao
import com.zaltatro.moe.user.MoeUserEntity

/**
 * Shows the action menu for replies and comments of a post and
 * applies deletions to the adapter and the post's reply count.
 */
open class ReplyDeleteHandler(
    private val context: Context,
    private val adapter: CommentReplyAdapter,
    private val post: Post,
    private val onDeleted: (() -> Unit)?,
) : CommentReplyAdapter.ReplyClickListener {

    private val TAG = "comment"
    /**
     * Read once when the handler is built, so a later login or logout is not reflected in roles or
     * ownership.
     */
    private val currentUser: MoeUserEntity? = MoeUserDao.getMoeUserEntity()

    override fun onItemClick(vh: RecyclerView.ViewHolder, reply: CmyReplyEntity) {
        // 点击主楼不做操作
    }

    override fun onItemLongClick(vh: RecyclerView.ViewHolder, reply: CmyReplyEntity) {
        // A long press on a reply row opens the menu for the reply itself. A tap on one of its
        // comments opens it for that comment.
        showDeleteDialog(1, reply, null)
    }

    override fun onCommentClick(vh: RecyclerView.ViewHolder, reply: CmyReplyEntity, comment: CmyCommentEntity) {
        showDeleteDialog(2, reply, comment)
    }

    // type 1: action on a reply, type 2: action on a comment of a reply
    private fun showDeleteDialog(type: Int, reply: CmyReplyEntity?, comment: CmyCommentEntity?) {
        val dialog = CommentMenuDialog(context, TAG)
        val roleType = resolveViewerRole(reply, comment)
        val isLoginUserContent = CmyAuthorUtils.isOwnCommentOrReply(currentUser, reply, comment)
        val postUserId = reply?.post_user_id ?: 0
        // Type 1 requires a non-null reply and type 2 a non-null comment. The !! throws if either
        // is missing, and both callers pass what their type needs.
        val targetUserId = if (type == 1) {
            reply!!.user.userId_int
        } else {
            comment!!.from_user_id
        }
        dialog.setupMenu(
            type,
            roleType,
            targetUserId,
            reply?.reply_id ?: 0,
            comment?.comment_id ?: 0,
            false,
            isLoginUserContent,
            postUserId
        )
        // Called when a whole reply is deleted: removeReply removes it from the list and subtracts
        // its comments from post.reply_cnt.
        dialog.setOperationCallback(object : ReplyActionLogic.PostCallback {
            override fun onSuccess(replyId: Int) {
                removeReply(replyId)
                ToastUtils.show(context, "删除成功")
            }

            override fun onFailure(replyId: Int, errMsg: String) {
                ToastUtils.show(context, errMsg)
            }
        })
        dialog.setReplyCallback(object : ReplyActionLogic.ReplyCallback {
            // Deleting a single comment lowers post.reply_cnt by exactly one, for example from 12
            // to 11, and then notifies onDeleted.
            override fun onSuccess(replyId: Int, commentId: Int) {
                removeComment(replyId, commentId)
                post.reply_cnt -= 1
                ToastUtils.show(context, "删除成功")
                onDeleted?.invoke()
            }

            override fun onFailure(replyId: Int, commentId: Int, errMsg: String) {
                ToastUtils.show(context, errMsg)
            }
        })
        // Pin results only show a toast; neither the list nor the post is changed.
        dialog.setPinCallback(object : ReplyActionLogic.SubReplyCallback {
            override fun onSuccess(replyId: Int, commentId: Int) {
                ToastUtils.show(context, "操作成功")
            }

            override fun onFailure(errorCode: Int, errMsg: String) {
                ToastUtils.show(context, errMsg)
            }
        })
        dialog.show()
    }

    /**
     * If the reply is not found, nothing is changed and onDeleted is not called. Otherwise its
     * comment_cnt is subtracted; for example, with reply_cnt 20 and comment_cnt 3 the post ends at
     * 17.
     */
    fun removeReply(replyId: Int) {
        val replyEntity = findReplyById(replyId)
        if (replyEntity != null) {
            // Playback is released only if audio is playing and its current path equals this
            // reply's path. TextUtils.equals also treats two null paths as equal.
            if (RecordPlayManager2.getInstance().player?.isPlaying == true
                    && TextUtils.equals(replyEntity.path, RecordPlayManager2.getInstance().currentPath)) {
                RecordPlayManager2.getInstance().player?.release()
            }
            post.reply_cnt -= replyEntity.comment_cnt
            onDeleted?.invoke()
        }
    }

    /**
     * Despite the name, this removes the first reply with a matching reply_id from the adapter
     * through removeAt at its index and returns it. It returns null if none matches.
     */
    private fun findReplyById(replyId: Int): CmyReplyEntity? {
        val data = adapter.itemsCopy
        for (i in data.indices) {
            val item = data[i]
            if (replyId == item.reply_id) {
                return adapter.removeAt(i) as CmyReplyEntity
            }
        }
        return null
    }

    /**
     * Removes the first comment with commentId from the matching reply's own comment list and
     * refreshes that row. The outer loop does not stop after a match, so every reply with that
     * reply_id is searched.
     */
    private fun removeComment(replyId: Int, commentId: Int) {
        val data = adapter.itemsCopy
        for (index in 0 until data.size) {
            val reply = data[index]
            if (replyId == reply.reply_id) {
                val iterator = reply.comment?.iterator()
                while (iterator != null && iterator.hasNext()) {
                    if (iterator.next().comment_id == commentId) {
                        iterator.remove()
                        adapter.notifyItemChanged(index)
                        break
                    }
                }
            }
        }
    }

    /**
     * Role codes are: 5 for a manager of the post's block who also wrote the post, 4 for another
     * manager, 3 for the post's author, 2 for the author of the targeted reply or comment, and 1
     * otherwise or when no user is known. The manager check runs first, so a managing author gets
     * 5, not 3.
     */
    private fun resolveViewerRole(reply: CmyReplyEntity?, comment: CmyCommentEntity?): Int {
        val currentUser = currentUser
        if (currentUser != null) {
            if (ManagerCache.getInstance().isManager(currentUser, post.block_id)) {
                return if (currentUser.userId_int == post.user_id) 5 else 4
            }
            if (currentUser.userId_int == post.user_id) return 3
            // Reply ownership counts only when no comment is targeted. For a comment menu, owning
            // the parent reply does not give role 2.
            if (reply != null && comment == null && reply.user_id == currentUser.userId_int) return 2
            if (comment != null && comment.from_user_id == currentUser.userId_int) return 2
        }
        return 1
    }
}
