/*
 * A mutable, serializable record of one private message. Its setters let a row be built or changed
 * in place, such as turning error on or off.
 */
package com.zaltatro.moe.news.entity;

import com.zaltatro.moe.user.MoeUserEntity;

import java.io.Serializable;

/**
 * One private message: who sent it to whom, its text and time (seconds). error marks a message of
 * the user's own that failed to send and can be retried.
 */
public class ChatEntity implements Serializable {
    private int m_id;
    private int sender_id;
    private int user_id;
    private String content;
    /**
     * A long, unlike the int create_time of ListChatEntity, so it is not limited to the int range.
     */
    private long create_time;
    private MoeUserEntity send_user_info;
    private MoeUserEntity user_info;
    /**
     * Starts false, so a message counts as failed only after setError(true).
     */
    private boolean error;

    public int getM_id() {
        return m_id;
    }

    public void setM_id(int m_id) {
        this.m_id = m_id;
    }

    public int getSender_id() {
        return sender_id;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public MoeUserEntity getSend_user_info() {
        return send_user_info;
    }

    public void setSend_user_info(MoeUserEntity send_user_info) {
        this.send_user_info = send_user_info;
    }

    public void setUser_info(MoeUserEntity user_info) {
        this.user_info = user_info;
    }

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }
}
