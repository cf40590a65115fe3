/*
 * Serializable message telling a receiver which part of the user info to refresh, with an optional
 * memo.
 */
package com.zaltatro.moe.me.entity;

import java.io.Serializable;

public class UpdateUserInfo implements Serializable {
    public static final int ACTION_NONE = -1;
    public static final int ACTION_UPDATE_MEDALS = 0;
    public static final int ACTION_UPDATE_WIDGET = 1;
    public static final int ACTION_UPDATE_SIGN_STATUS = 2;

    private String memo;
    /**
     * Defaults to ACTION_NONE (-1), which is the value the no-argument constructor leaves in
     * place.
     */
    private int action = -1;

    public UpdateUserInfo() {
    }

    public UpdateUserInfo(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
