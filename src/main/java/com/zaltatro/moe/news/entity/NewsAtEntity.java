package com.zaltatro.moe.news.entity;

import com.zaltatro.moe.user.IdentityEntity;

/**
 * One @ mention: the sender, the time (seconds) and, by at_type (1 post, 2 comment, 3 reply in a
 * comment), the post or reply it is in. m_id is the list's cursor.
 */
public class NewsAtEntity {
    private int m_id;
    private String sender_id;
    private String sender_avatar;
    private String sender_nickname;
    private IdentityEntity identity;
    private long create_time;
    private int at_type;
    private Content content;

    public int getM_id() {
        return m_id;
    }

    public String getSender_id() {
        return sender_id;
    }

    public String getSender_avatar() {
        return sender_avatar;
    }

    public String getSender_nickname() {
        return sender_nickname;
    }

    public IdentityEntity getIdentity() {
        return identity;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getAt_type() {
        return at_type;
    }

    public Content getContent() {
        return content;
    }

    /**
     * What the message is about.
     */
    public static class Content {
        private int post_id;
        private int post_type;
        private int reply_id;
        private String content;

        public int getPost_id() {
            return post_id;
        }

        public int getPost_type() {
            return post_type;
        }

        public int getReply_id() {
            return reply_id;
        }

        public String getContent() {
            return content;
        }
    }
}
