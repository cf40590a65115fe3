/*
 * Wraps one reply, set by the constructor and read back through getReply; there is no setter.
 */
package com.zaltatro.moe.community.event;

import com.zaltatro.moe.community.entity.CmyReplyEntity;

public class ReplyHolder {
    public ReplyHolder(CmyReplyEntity reply) {
        this.reply = reply;
    }

    private CmyReplyEntity reply;

    public CmyReplyEntity getReply() {
        return reply;
    }
}
