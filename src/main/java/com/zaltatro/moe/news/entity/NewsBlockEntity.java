package com.zaltatro.moe.news.entity;

import com.zaltatro.moe.user.IdentityEntity;

/**
 * One circle or system notice: the sender's avatar and identity, the time (seconds) and the
 * clickable content. m_id is the list's cursor.
 */
public class NewsBlockEntity {
    private int m_id;
    private String sender_avatar;
    private IdentityEntity identity;
    private long create_time;
    private BaseClickEntity content;

    public int getM_id() {
        return m_id;
    }

    public String getSender_avatar() {
        return sender_avatar;
    }

    public IdentityEntity getIdentity() {
        return identity;
    }

    public long getCreate_time() {
        return create_time;
    }

    public BaseClickEntity getContent() {
        return content;
    }
}
