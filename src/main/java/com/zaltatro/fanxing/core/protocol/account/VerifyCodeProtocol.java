/*
 * Sends SMS verification codes to a mobile number and checks codes the user enters. Both public
 * flows validate the mobile number on the calling thread and stop early through
 * dispatchOrRunOnMain when the network is down. They then build an entity with buildEntity and
 * post it on the shared executor. Sending looks up the first address from ServerAddressManager
 * before posting and falls back to a fixed URL. SendCodeResponseHandler posts its results to the
 * main handler, while CheckCodeResponseHandler calls its callback directly.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.ack.address.ServerAddress;
import com.zaltatro.fanxing.core.ack.address.ServerAddressManager;
import com.zaltatro.fanxing.core.common.http.HttpClient;
import com.zaltatro.fanxing.core.protocol.ProtocolExecutor;
import com.zaltatro.shortvideo.common.base.AppContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 手机验证码获取
 */
public class VerifyCodeProtocol extends SignedProtocol {
    /**
     * Application context, passed to HttpClient.post for both requests.
     */
    private Context context;

    public VerifyCodeProtocol(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    public abstract interface SendCodeCallback {
        public abstract void onSendStart();

        public abstract void onSendSuccess(int count, int buinessId);

        public abstract void onSendFailure(int code, String msg);
    }

    public abstract interface CheckCodeCallback {
        public abstract void onCheckSuccess();

        public abstract void onCheckFailure(String msg);

        public abstract void onCheckCancel();
    }

    /**
     * 发送验证码
     */
    public void sendVerifyCode(String mobile, int businessId, String verifyCode, String verifyKey, SendCodeCallback callback) {
        // An empty username is sent in this case.
        sendVerifyCodeWithName(mobile, businessId, verifyCode, verifyKey, "", callback);
    }

    /**
     * 发送验证码（附带用户名）
     */
    public void sendVerifyCodeWithName(String mobile, int businessId, String verifyCode, String verifyKey, String userName, SendCodeCallback callback) {
        // An empty mobile is rejected synchronously with code 0, before any network check, and
        // nothing is sent.
        if (TextUtils.isEmpty(mobile)) {
            if (callback != null) {
                callback.onSendFailure(0, "手机号为空");
            }
            return;
        }
        // When offline, SendCodeCallback receives onSendStart rather than onSendFailure, and the
        // method returns with no request.
        if (!dispatchOrRunOnMain(callback, true))
            return;
        Map bodyparams = new HashMap();
        bodyparams.put("mobile", mobile);
        bodyparams.put("businessid", Integer.valueOf(businessId));
        bodyparams.put("username", userName);
        // verifycode and verifykey are added only together and only when a verifyCode is given, so
        // verifyKey alone is never sent.
        if (!TextUtils.isEmpty(verifyCode)) {
            bodyparams.put("verifycode", verifyCode);
            bodyparams.put("verifykey", verifyKey);
        }
        // The map with mobile, businessid, username and the optional code fields goes first to
        // buildEntity, and a map with just mobile goes second.
        Map params = new HashMap();
        params.put("mobile", mobile);
        final HttpEntity entity = buildEntity(bodyparams, params);
        final SendCodeResponseHandler handler = new SendCodeResponseHandler("", callback);

        executor.execute(new Runnable() {
            public void run() {
                // The address lookup runs on the executor thread. With a null or empty list the
                // fixed fallback URL is used; otherwise the first entry's url is used.
                List<ServerAddress> list = ServerAddressManager.getInstance().getAddresses("http://verifycode.service.zaltatro.com/v3/send_mobile_code");
                String url = (list != null) && (!list.isEmpty()) ? ((ServerAddress) list.get(0)).getInfo().url : "http://verifycode.service.example/v3/send_mobile_code";
                HttpClient.post(context, url, entity, "application/json", handler);
            }
        });
    }

    public void checkVerifyCode(String mobile, int businessId, String verifyCode, CheckCodeCallback callback) {
        if (TextUtils.isEmpty(mobile)) {
            if (callback != null) {
                callback.onCheckFailure("手机号为空");
            }
            return;
        }

        // Business IDs outside 1 to 5 are rejected before the network check, with a message
        // listing what each ID means; for example, 0 or 6 fails here.
        if ((businessId < 1) || (businessId > 5)) {
            if (callback != null) {
                callback.onCheckFailure("业务ID：1注册;2绑定手机号;3手机找回密码;4验证旧手机号5登录");
            }
            return;
        }
        // When offline, CheckCodeCallback gets onCheckCancel and nothing is sent.
        if (!dispatchOrRunOnMain(callback, true))
            return;
        final HttpEntity entity = buildCheckEntity(mobile, businessId, verifyCode);
        final String url = "http://verifycode.service.example/v1/check_mobile_code";
        CheckCodeResponseHandler handler = new CheckCodeResponseHandler(callback);

        // Unlike the send flow, the URL here is fixed, with no address lookup.
        executor.execute(new Runnable() {
            public void run() {
                HttpClient.post(context, url, entity, "application/json", handler);
            }
        });
    }

    /**
     * The first map holds mobile and businessid, and the second holds the code.
     */
    private HttpEntity buildCheckEntity(String mobile, int businessId, String code) {
        Map params = new HashMap();
        params.put("mobile", mobile);
        params.put("businessid", Integer.valueOf(businessId));
        Map bodyparams = new HashMap();
        bodyparams.put("code", code);
        return buildEntity(params, bodyparams);
    }

    /**
     * Returns true when a request may proceed. When offline, it notifies the callback according to
     * its type and returns false. The notice runs at once when now is true and is posted to the
     * main handler otherwise; both callers pass true, so it runs on their own thread.
     */
    private static boolean dispatchOrRunOnMain(final Object callback, boolean now) {
        if (!AppContext.isNetworkAvailable()) {
            if (callback != null) {
    			Runnable callbackRun = new Runnable() {
    				@Override
					public void run() {
    					if (callback instanceof SendCodeCallback) {
    						((SendCodeCallback) callback).onSendStart();
    					}else if (callback instanceof CheckCodeCallback) {
    						((CheckCodeCallback) callback).onCheckCancel();
    					}
    				}
    			};
    			if (now) {
    				callbackRun.run();
    			} else {
    				postToMain(callbackRun);
    			}
            }
            return false;
        }
        return true;
    }

    private static void postToMain(final Runnable run) {
	  mainHandler.post(run);
    }
    
    static class SendCodeResponseHandler extends SignedResponseHandler {
        private String tag;
        private VerifyCodeProtocol.SendCodeCallback callback;

        SendCodeResponseHandler(String tag, VerifyCodeProtocol.SendCodeCallback callback) {
            this.tag = tag;
            this.callback = callback;
        }

        @Override
        protected void onDataReceived(JSONObject object) {
            object.optString("msg");
            // optInt yields 0 for a missing count or businessid.
            final int count = object.optInt("count");
            final int businessId = object.optInt("businessid");
            if (this.callback != null) {
				ProtocolExecutor.mainHandler.post(new Runnable() {

					@Override
					public void run() {
						callback.onSendSuccess(count, businessId);
					}
				});
            }
        }

        @Override
        protected void onError(final Integer code, String message) {
            if (this.callback != null) {
                // A -1 code is reported as a network error and 20010 as an invalid mobile number,
                // replacing the server message. Any other code keeps the server text, falling back
                // to a default when that text is empty.
                if (code.intValue() == -1) {
                    message = "网络异常";
                } else if (code.intValue() == 20010) {
                    message = "请填写有效的手机号码";
                }
    			final String errMsg = (TextUtils.isEmpty(message)) ? "请求验证码失败" : message;
				ProtocolExecutor.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onSendFailure(code == null?0:code, errMsg);
					}
				});
            }
        }
    }
    
    static class CheckCodeResponseHandler extends SignedResponseHandler {
        private CheckCodeCallback callback;

        public CheckCodeResponseHandler(CheckCodeCallback callback) {
            this.callback = callback;
        }

        /**
         * Success and failure are delivered without posting to the main handler, so they run on
         * whatever thread the base handler calls them from.
         */
        @Override
        protected void onDataReceived(JSONObject object) {
            if (this.callback != null) {
                this.callback.onCheckSuccess();
            }
        }

        @Override
        protected void onError(Integer code, String message) {
            if (this.callback != null)
                this.callback.onCheckFailure(message);
        }
    }
}
