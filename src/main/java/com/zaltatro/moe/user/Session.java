package com.zaltatro.moe.user;

/**
 * The login session ("session" of a login reply), stored as JSON; its id is the token that the
 * requests carry.
 */
public class Session {

    private String id;

    public String getId() {
        return id;
    }
}
