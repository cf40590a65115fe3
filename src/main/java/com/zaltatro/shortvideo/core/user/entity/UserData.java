package com.zaltatro.shortvideo.core.user.entity;

/**
 * The account kept on the device for the next login: the Kugou id with its token, and the account
 * name and password when the user logged in with them (empty after a third-party or token login).
 */
public class UserData {

    public final long userId;
    public final String token;
    public final String userName;
    public final String password;

    public UserData(long userId, String token, String userName, String password) {
        this.userId = userId;
        this.token = token;
        this.userName = userName;
        this.password = password;
    }
}
