/*
 * Holds a status code fixed at construction and an optional post entity, which stays null until
 * setEntity attaches one.
 */
package com.zaltatro.moe.h5.event;

import com.zaltatro.moe.h5.entity.JsSendPostEntity;

public class JsSendState {

    /**
     * 状态码
     */
    private int code;

    private JsSendPostEntity entity;

    public JsSendState(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public JsSendPostEntity getEntity() {
        return entity;
    }

    public void setEntity(JsSendPostEntity entity) {
        this.entity = entity;
    }
}
