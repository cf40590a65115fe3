/*
 * Keeps a reply, a comment and a count. The reply and comment can only be set, while the count can
 * be both read and set.
 */
package com.zaltatro.moe.community.event;

import com.zaltatro.moe.community.entity.CmyCommentEntity;
import com.zaltatro.moe.community.entity.CmyReplyEntity;

public class ReplyCommentState {

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    private CmyReplyEntity reply;

    public void setReply(CmyReplyEntity reply) {
        this.reply = reply;
    }

    public void setComment(CmyCommentEntity comment) {
        this.comment = comment;
    }

    private CmyCommentEntity comment;

    /**
     * The count starts at 0 until setCount is called.
     */
    private int count = 0;

}
