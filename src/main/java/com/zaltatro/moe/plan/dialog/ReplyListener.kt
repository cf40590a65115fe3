/*
 * Callbacks that report a successful reply with its entity, or a successful comment with a reply
 * id and the comment entity.
 */
package com.zaltatro.moe.plan.dialog

import com.zaltatro.moe.common.entity.CommReplyEntity
import com.zaltatro.moe.community.entity.CmyCommentEntity

interface ReplyListener {

    fun onReplySuccess(replyEntity: CommReplyEntity)

    fun onCommentSuccess(replyId:Int,commentEntity:CmyCommentEntity)
}
