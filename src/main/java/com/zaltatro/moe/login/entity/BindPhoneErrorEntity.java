package com.zaltatro.moe.login.entity;

/**
 * Posted on the bus when the server answers that the account must bind a phone first, with the
 * server's message.
 */
public class BindPhoneErrorEntity {

    private String message;

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
