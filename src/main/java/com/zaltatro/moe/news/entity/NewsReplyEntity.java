/*
 * A read-only record of one reply notice whose fields have only getters. Its Content has the same
 * six fields as NewsLikeEntity.Content plus post_title, reply_content, obj_type and obj_id. The
 * two Content classes are separate, so a change to one does not reach the other.
 */
package com.zaltatro.moe.news.entity;

import com.zaltatro.moe.user.IdentityEntity;

/**
 * One reply to the user: the sender, the time (seconds) and, by reply_type (1 post, 2 comment,
 * 3 plan, 4 reply in a comment), what was replied to. m_id is the list's cursor.
 */
public class NewsReplyEntity {
    private int m_id;
    private String sender_id;
    private String sender_avatar;
    private String sender_nickname;
    private IdentityEntity identity;
    private long create_time;
    private int reply_type;
    private Content content;

    /**
     * As with the other notice lists, the last row's m_id is sent back to fetch the following
     * page.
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

    public int getReply_type() {
        return reply_type;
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
        private String post_title;
        private String reply_content;
        /**
         * obj_type and obj_id name a target of their own; obj_id is a String, while post_id and
         * reply_id are ints.
         */
        private int obj_type;
        private String obj_id;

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
         * The caller gets the same array the entity holds, so writing into it changes this entity
         * too.
         */
        public String[] getReply_image() {
            return reply_image;
        }

        public String getPost_title() {
            return post_title;
        }

        public String getReply_content() {
            return reply_content;
        }

        public int getObj_type() {
            return obj_type;
        }

        public String getObj_id() {
            return obj_id;
        }
    }
}
