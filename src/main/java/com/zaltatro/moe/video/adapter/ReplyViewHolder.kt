/*
 * Binds a reply row in the comment-reply list on top of the base holder's binding. The content
 * view shows the reply's content text, or is hidden when it is empty. For viewType 101 or 102, a
 * fixed placeholder text saying the media cannot be shown is displayed instead.
 */
package com.zaltatro.moe.video.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.zaltatro.moe.community.entity.CmyReplyEntity
import com.zaltatro.moe.widget.textview.ReplysView
import com.vivo.push.R

/**
 * ViewHolder for comment reply items in the comment-reply list.
 */
class ReplyViewHolder(
    itemView: View
) : CommentReplyHolder(itemView) {

    override fun bindReply(reply: CmyReplyEntity) {
        super.bindReply(reply)
        val contentView = findView(R.id.content) as ReplysView
        if (!TextUtils.isEmpty(reply.content)) {
            contentView.visibility = View.VISIBLE
            contentView.setDynamicText(reply.content)
        } else {
            contentView.visibility = View.GONE
        }
        val unsupportedView: TextView = getTextView(com.zaltatro.moe.R.id.tv_unsupported)
        // Any other viewType hides the placeholder, so a recycled row never keeps a previous
        // placeholder.
        when (reply.viewType) {
            101 -> {
                unsupportedView.text = "【图片暂时不支持显示】"
                unsupportedView.visibility = View.VISIBLE
            }
            102 -> {
                unsupportedView.text = "【录音暂时不支持显示】"
                unsupportedView.visibility = View.VISIBLE
            }
            else -> unsupportedView.visibility = View.GONE
        }
    }
}
