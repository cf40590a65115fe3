/*
 * Asks the user-info service whether an account name, mobile number or email is registered.
 * checkAccount first checks, in order, for a non-empty account, a type from 1 to 3 and a logged-in
 * user. Each failed check is reported straight to the callback on the calling thread, and the call
 * stops there. Only after all three pass is the entity built and the post queued on the inherited
 * executor. UsernameCheckHandler then turns isreg into onResult and turns errors into onError
 * through ProtocolExecutor.mainHandler.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.http.HttpClient;
import com.zaltatro.fanxing.core.protocol.ProtocolExecutor;
import com.zaltatro.shortvideo.common.base.AppContext;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 帐号存在状态检查协议
 *
 */
public class UsernameCheckProtocol extends SignedProtocol {

    /**
     * The context comes from AppContext when the object is created, not from the constructor
     * argument.
     */
    private Context appContext = AppContext.getContext();

    public UsernameCheckProtocol(Context context){
        super(context);
    }
    /**
     * 查询帐号存在状态
     */
    public void checkAccount(final String account, final int type, final UsernameCheckCallback callback) {
        if ( TextUtils.isEmpty(account)){
            if(callback != null) callback.onError("用户名为空");
            return;
        }

        // Types 1, 2 and 3 are user name, mobile and email, as the error text lists; a value such
        // as 0 or 4 stops here.
        if(type < 1 || type > 3){
            if(callback != null) callback.onError("类型：1 用户名; 2 手机; 3 邮箱");
            return;
        }

        // Passing true makes onLoginRequired run synchronously inside this call instead of being
        // posted.
        if(!checkLoginState(callback, true)) return;

        final HttpEntity entity = buildCheckParams(account, type);

        executor.execute(new Runnable() {
            public void run() {
                HttpClient.post(null, "http://userinfo.user.zaltatro.com/check", entity, "application/json", new UsernameCheckHandler(callback));
            }

        });
    }

      /**
     * 填充请求参数
     *
     */
    private HttpEntity buildCheckParams(String account, int type) {
        Map<String, Object> encryptParams = new HashMap<>();
        encryptParams.put("username", account);
        encryptParams.put("type", type);
        // return_type is sent as the string 1, and null is passed as the plain map to buildEntity.
        encryptParams.put("return_type", "1");

        return this.buildEntity(encryptParams, null);
    }

    /**
     * 检查用户是否登录,未登录则通知回调
     *
     */
    private static boolean checkLoginState(final UsernameCheckCallback callback, boolean isCallInUIThread) {
        if (!com.zaltatro.fanxing.core.common.user.UserInfoManager.isLogin()) {
            if (callback != null) {
                Runnable stateTask = new Runnable() {
                    public void run() {
                        callback.onLoginRequired();
                    }

                };
                // When isCallInUIThread is false, the task is posted through postToMain instead of
                // being run directly.
                if (isCallInUIThread) {
                    stateTask.run();
                }
                else {
                    postToMain(stateTask);
                }

            }
            // False is returned whether or not a callback exists, so checkAccount stops in either
            // case.
            return false;
        }
        return true;
    }

    private static void postToMain(Runnable task) {
        // Posts to the unqualified mainHandler, while the response handler posts to
        // ProtocolExecutor.mainHandler.
        mainHandler.post(task);
    }


    /**
     * 帐号检查响应回调
     *
     */
    public interface UsernameCheckCallback {

        /**
         * 此输入帐号是否存在
         *
         * @param isExist 是否存在
         */
        void onResult(boolean isExist);

        /**
         * 需要进行登录
         */
        void onLoginRequired();

        /**
         * 综合帐号问题回调
         *
         * @param errorMessage 具体错误提示
         */
        void onError(String errorMessage);

    }

    /**
     * 帐号检查响应处理器
     *
     */
    static class UsernameCheckHandler extends SignedResponseHandler {

        private UsernameCheckCallback callback;

        UsernameCheckHandler(UsernameCheckCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onDataReceived(JSONObject jData) {
            // Only an isreg of 1 means the account exists; any other value, including a missing
            // key read as 0, reports false.
            final int isreg = jData.optInt("isreg");
            if ( callback != null ) {
                ProtocolExecutor.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(isreg == 1);
                    }
                });
            }
        }

        @Override
        protected void onError(final Integer status, final String msg) {
            if ( callback != null ) {
                // An empty message becomes a check-failed text with the status appended, so a null
                // status shows as null.
                final String temp = TextUtils.isEmpty(msg) ?  "检查失败:"+status :msg;
                ProtocolExecutor.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(temp);
                    }
                });
            }
        }
    }

}
