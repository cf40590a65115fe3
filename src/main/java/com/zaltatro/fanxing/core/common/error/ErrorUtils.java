package com.zaltatro.fanxing.core.common.error;

import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideo.common.base.AppContext;

/**
 * Handles the server error codes that concern the whole app rather than one request: an expired
 * sign-in or a banned account signs the user out and shows the server's message.
 */
public class ErrorUtils {

    /** The account is banned by the system. */
    private static final int CODE_SYSTEM_BAN = 1100005;

    public static void handleTokenExpired(String msg) {
        signOut(msg);
    }

    public static void handleBlocked(String msg) {
        signOut(msg);
    }

    /** The sign-in errors, which no single page can handle. */
    public static boolean isGlobalError(int code) {
        return FxProtocolClient.isLoginError(code);
    }

    public static void handleGlobalError(int code, String msg) {
        signOut(msg);
    }

    public static boolean isSystemBan(int code) {
        return code == CODE_SYSTEM_BAN;
    }

    /** Errors whose message is shown before the request's own handler runs. */
    public static boolean isSpecialError(int code) {
        return isSystemBan(code);
    }

    public static void handleSpecialError(int code, String msg) {
        ToastUtils.showToast(AppContext.getContext(), msg);
    }

    private static void signOut(String msg) {
        UserInfoManager.clear();
        ToastUtils.showToast(AppContext.getContext(), msg);
    }
}
