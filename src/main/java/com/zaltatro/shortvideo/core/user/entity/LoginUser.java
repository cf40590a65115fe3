package com.zaltatro.shortvideo.core.user.entity;

/**
 * The account a login ended with: the platform user id, the Kugou id with its token, and whether
 * the server created the account just now.
 */
public class LoginUser {

    public final long userId;
    public final long kugouId;
    public final String token;
    public final boolean isNew;

    public LoginUser(long userId, long kugouId, String token, boolean isNew) {
        this.userId = userId;
        this.kugouId = kugouId;
        this.token = token;
        this.isNew = isNew;
    }
}
