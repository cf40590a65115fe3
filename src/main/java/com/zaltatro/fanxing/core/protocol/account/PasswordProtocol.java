/*
 * Changes a user's password by posting a signed request and reports back only success or an error
 * message. The client time and new password are wrapped in a JSON string, which encryptBody turns
 * into new_p. The user id is placed beside new_p and the old password goes in the plain map.
 * buildSignedEntity then signs the request with that same client time. The post runs on the
 * inherited executor with the application context. ModifyPasswordHandler turns any data reply into
 * onSuccess and any error into onError, both through ProtocolExecutor.mainHandler.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;

import com.zaltatro.fanxing.core.common.http.HttpClient;
import com.zaltatro.fanxing.core.protocol.ProtocolExecutor;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 密码协议
 * <p>
 * 支持修改密码
 *
 */
public class PasswordProtocol extends SignedProtocol {

    Context appContext;

    public PasswordProtocol(Context context) {
        super(context);
        appContext = context.getApplicationContext();
    }


    /**
     * 修改密码
     */
    public void modifyPassword(long userId, String oldPassword, String newPassword, ModifyPasswordCallback callback) {
        // The entity is built synchronously, so getClientTime is read when modifyPassword is
        // called, not when the request is sent.
        final HttpEntity entity = buildModifyPasswordParams(userId, oldPassword, newPassword);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient.post(appContext, "https://update.user.zaltatro.com/v1/modify_pwd", entity, "application/json", new ModifyPasswordHandler(callback));
            }

        });
    }

    private HttpEntity buildModifyPasswordParams(long userId, String oldPassword, String newPassword) {
        // One clientTime value goes both inside the encrypted new_p body and into
        // buildSignedEntity.
        final long clientTime = getClientTime();

        JSONObject encryptParamsWrapper = new JSONObject();
        // A JSONException here is only printed, and the wrapper is encrypted with whatever keys
        // were put before it.
        try {
            encryptParamsWrapper.put("clienttime", clientTime);
            encryptParamsWrapper.put("new_pwd", newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, Object> encryptParams = new HashMap<>();
        encryptParams.put("new_p", encryptBody(encryptParamsWrapper.toString()));
        encryptParams.put("userid", userId);
        Map<String, Object> plain = new HashMap<>();
        plain.put("pwd", oldPassword);
        return buildSignedEntity(clientTime, encryptParams, plain);
    }


    /**
     * 修改密码回调
     * <p>
     * 除成功外的任何情况，全部走 onError 方法
     *
     */
    public interface ModifyPasswordCallback {

        /**
         * 修改密码成功
         */
        void onSuccess();

        /**
         * 以上之外任何错误情况
         *
         * @param msg 错误说明
         */
        void onError(String msg);

    }


    /**
     * 具体响应处理器
     *
     */
    static class ModifyPasswordHandler extends SignedResponseHandler {

        private ModifyPasswordCallback callback;

        ModifyPasswordHandler(ModifyPasswordCallback callback) {
            this.callback = callback;
        }
        
        @Override
        protected void onDataReceived(final JSONObject jData) {
            if ( callback != null ) {
                ProtocolExecutor.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The response data is ignored; any reply that reaches onDataReceived
                        // counts as success.
                        callback.onSuccess();
                    }
                });
            }
        }

        @Override
        protected void onError(final Integer status, final String msg) {
            if ( callback != null ) {
                ProtocolExecutor.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The status is not passed on; only the message reaches the callback.
                        callback.onError(msg);
                    }
                });
            }
        }

    }


}
