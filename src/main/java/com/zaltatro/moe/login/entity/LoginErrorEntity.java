package com.zaltatro.moe.login.entity;

/**
 * Posted on the bus when the login state ends: the server asked for a login, the account was
 * logged in elsewhere, or the user logged out. Type 1 closes the settings screens.
 */
public class LoginErrorEntity {

    private int type;
    private String message;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
