package com.zaltatro.shortvideo.core.user.callback;

import com.zaltatro.shortvideo.core.user.entity.LoginUser;

/**
 * Result of a login request; callers override the outcomes they handle.
 */
public abstract class LoginCallback {

    public void onSuccess(LoginUser loginUser) {
    }

    /** The server refused: its error code, message and a detail such as an error tag. */
    public void onFailure(int errorCode, String errorMessage, String detail) {
    }

    public void onNetworkError() {
    }

    /** The user backed out of a third-party authorisation. */
    public void onCancel() {
    }
}
