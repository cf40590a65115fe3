/*
 * Bundles a reply, a comment and an int position into one mutable object, with each field set
 * through its own setter.
 */
package com.zaltatro.moe.community.event;

import com.zaltatro.moe.community.entity.CmyCommentEntity;
import com.zaltatro.moe.community.entity.CmyReplyEntity;

public class ReplyCommentHolder {

    private CmyReplyEntity reply;
    private CmyCommentEntity comment;
    /**
     * This is a plain int, so a holder whose position was never set reports 0.
     */
    private int position;

    public CmyReplyEntity getReply() {
        return reply;
    }

    public void setReply(CmyReplyEntity reply) {
        this.reply = reply;
    }

    public CmyCommentEntity getComment() {
        return comment;
    }

    public void setComment(CmyCommentEntity comment) {
        this.comment = comment;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
