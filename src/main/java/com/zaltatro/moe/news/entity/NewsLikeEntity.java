/*
 * A read-only record of one like notice. Every field has only a getter, so nothing in this file
 * changes a value once the object exists. The nested Content holds the ids of the liked post or
 * reply, its text, reply_record and the reply's images.
 */
package com.zaltatro.moe.news.entity;

import com.zaltatro.moe.user.IdentityEntity;

/**
 * One like of the user's post or reply: the sender, the time (seconds) and, by like_type, what was
 * liked. m_id is the list's cursor.
 */
public class NewsLikeEntity {
    private int m_id;
    private String sender_id;
    private String sender_avatar;
    private String sender_nickname;
    private IdentityEntity identity;
    private long create_time;
    private int like_type;
    private Content content;

    /**
     * Pass the last row's m_id back as the cursor to ask for the page after it.
     */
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

    public int getLike_type() {
        return like_type;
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
        private String reply_record;
        private String[] reply_image;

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

        public String getReply_record() {
            return reply_record;
        }

        /**
         * Returns the array itself, not a copy, so changes a caller makes show in this entity.
         */
        public String[] getReply_image() {
            return reply_image;
        }
    }
}
