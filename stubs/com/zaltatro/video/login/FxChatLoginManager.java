// Stand-in for the chat service's sign-in manager.
package com.zaltatro.video.login;

import android.app.Activity;

import com.zaltatro.shortvideo.core.user.callback.LoginCallback;

/**
 * Stand-in for the chat service's sign-in manager, which is not part of this project: no chat
 * sign-in runs here, so none is ever in flight, and a login request is answered as a failure.
 */
public class FxChatLoginManager {

    public static boolean isRequestingLogin() {
        return false;
    }

    public static void login(Activity activity, LoginCallback callback) {
        if (callback != null) {
            callback.onFailure(-1, "chat sign-in unavailable", null);
        }
    }
}
