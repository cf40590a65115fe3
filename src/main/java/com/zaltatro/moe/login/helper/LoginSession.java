/*
 * Stores login results in two steps. handleLoginResult always saves the session and fills the
 * UIGeter (arg1 from first_time, arg2 the caller's type), but saves the user id only when
 * is_bind_kg is positive; otherwise it parks the JSON in the static pendingSession.
 * completePendingLogin, called from finishLogin, saves the parked user id later.
 */
package com.zaltatro.moe.login.helper;

import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.user.MoeUserDao;

import org.json.JSONObject;

public class LoginSession {

    public static JSONObject pendingSession;

    public static boolean handleLoginResult(UIGeter uiGeter, JSONObject jsonObject, int type) {
        // A missing is_bind_kg reads as -1, so the user id is deferred.
        int isBindMobile = jsonObject.optInt("is_bind_kg", -1);
        uiGeter.setArg1(jsonObject.optInt("first_time", 0)); //首次登录标记
        uiGeter.setArg2(type); //处理统计使用

        boolean userBindKugou = isBindMobile > 0; //判断是否绑定了酷狗账号
        MoeUserDao.saveUserSession(jsonObject.optString("session")); //用户证书
        if (userBindKugou) {
            pendingSession = null;
            saveUserInfo(jsonObject);
        } else {
            pendingSession = jsonObject; //暂时不保存
        }

        return userBindKugou;
    }

    /**
     * 最终登录完成，保存userId等信息用于关联指定用户
     */
    public static void completePendingLogin() {
        // Does nothing when nothing is parked, e.g. after a login whose is_bind_kg was positive.
        if (pendingSession != null) {
            saveUserInfo(pendingSession);
            pendingSession = null;
        }
    }

    private static void saveUserInfo(JSONObject json) {
        if (json != null) {
            MoeUserDao.saveUserID(json.optString("user_id"));
            MoeUserDao.loginSuccsess();
        }
    }

}
