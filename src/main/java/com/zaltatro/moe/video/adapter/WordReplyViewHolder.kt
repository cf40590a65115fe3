/*
 * Binds a text reply on top of the base holder's reply binding, showing the content text or hiding
 * its view when the content is empty.
 */
package com.zaltatro.moe.video.adapter

import android.text.TextUtils
import android.view.View

import com.zaltatro.moe.community.entity.CmyReplyEntity
import com.zaltatro.moe.widget.textview.ReplysView
import com.vivo.push.R

class WordReplyViewHolder(itemView: View) : CommentReplyHolder(itemView) {

    override fun bindReply(reply: CmyReplyEntity) {
        super.bindReply(reply)
        val replysView = itemView.findViewById<ReplysView>(R.id.content)
        if (!TextUtils.isEmpty(reply.content)) {
            replysView.visibility = View.VISIBLE
            replysView.setDynamicText(reply.content)
        } else {
            replysView.visibility = View.GONE
        }
    }
}
