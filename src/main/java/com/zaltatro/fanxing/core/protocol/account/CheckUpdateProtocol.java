/*
 * Sends a check-update request for one user and hands the outcome back through
 * ProtocolExecutor.mainHandler. checkUpdate puts the user id in the encrypted-params map and the
 * token in the plain map, builds the entity with the inherited buildEntity on the calling thread,
 * then queues only the POST on the inherited executor. CheckUpdateHandler parses the text reply. A
 * JSON status of 1 delivers the data string to onSuccess. A transport failure, an empty body, any
 * other status or malformed JSON each go to onError with a numeric code.
 */
package com.zaltatro.fanxing.core.protocol.account;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.http.HttpClient;
import com.zaltatro.fanxing.core.protocol.ProtocolExecutor;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.HttpResponseException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息更新检查协议
 *
 */
public class CheckUpdateProtocol extends SignedProtocol {

    public CheckUpdateProtocol(Context context) {
        super(context);
    }

    public void checkUpdate(long userId, String token, CheckUpdateCallback checkUpdateCallback) {
        Map<String, Object> encryptParams = new HashMap<>();
        encryptParams.put("userid", userId);
        Map<String, Object> plainParams = new HashMap<>();
        plainParams.put("token", token);
        // The entity is built before the task is queued, so the parameters are fixed now and the
        // background runnable only performs the post.
        final HttpEntity entity = buildEntity(encryptParams, plainParams);
        executor.execute(new Runnable() {
            public void run() {
                // A fresh handler is created for each request, so its errorCode field belongs to
                // this one call only.
                HttpClient.post(null,  "https://userinfo.user.zaltatro.com/check_update", entity, "application/json", new CheckUpdateHandler(checkUpdateCallback));
            }

        });
    }

    public interface CheckUpdateCallback {

        /**
         * 成功回调
         *
         * @param data 详情JSON字符串
         */
        void onSuccess(String data);

        /**
         * 失败回调
         *
         * @param errorCode 错误码
         * @param errorMsg 错误信息
         */
        void onError(int errorCode, String errorMsg);

    }

    /**
     * 具体响应处理器
     *
     */
    static class CheckUpdateHandler extends TextHttpResponseHandler {

        private CheckUpdateCallback callback;
        /**
         * Letter code for the kind of the last failure: E1 is the default set in onFailure, E3
         * marks an HttpResponseException, E5 a reply whose status is not 1, and E2 an unparseable
         * body.
         */
        String errorCode;

        CheckUpdateHandler(CheckUpdateCallback callback) {
            this.callback = callback;
        }

        /**
         * Nothing is posted when no callback was given; otherwise onSuccess runs inside a task
         * posted to ProtocolExecutor.mainHandler, not in the caller of this method.
         */
        protected void deliverSuccess(final String data) {
            if (this.callback != null) {
                ProtocolExecutor.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(data);
                    }
                });
            }
        }

        /**
         * The Integer status is unboxed when the posted task calls onError; every caller in this
         * class passes an int, so it is never null.
         */
        protected void deliverError(final Integer status, final String err) {
            if (this.callback != null) {
                ProtocolExecutor.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(status, err);
                    }
                });
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String bytes, Throwable throwable) {
            // Timeout, host-connect and unknown-host failures replace the HTTP status with 100001,
            // 100003 or 100002. An HttpResponseException keeps the original statusCode. Any other
            // throwable, or none, becomes 100000 with an empty message. For example, a
            // SocketTimeoutException with status 0 is delivered as 100001 with the timeout text.
            int errStatus = statusCode;
            String errMsg = "";
            errorCode = "E1";
            if (throwable != null) {
                if (throwable instanceof ConnectTimeoutException
                        || throwable instanceof SocketTimeoutException) {
                    errStatus = 100001;
                    errMsg = "请求超时";
                } else if (throwable instanceof HttpResponseException) {
                    errorCode = "E3";
                    errMsg = "连接服务器失败,请稍候再试";
                } else if (throwable instanceof HttpHostConnectException) {
                    errStatus = 100003;
                    errMsg = "连接服务器失败,请稍候再试";
                } else if (throwable instanceof UnknownHostException) {
                    errStatus = 100002;
                    errMsg = "连接服务器失败,请稍候再试";
                } else {
                    errStatus = 100000;
                }
            } else {
                errStatus = 100000;
            }
            deliverError(errStatus, errMsg);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String bytes) {
            // An empty or null body is reported as -1 with an empty message, before any JSON
            // parsing.
            if (TextUtils.isEmpty(bytes)) {
                deliverError(-1, "");
                return;
            }
            try {
                JSONObject jobj = new JSONObject(bytes);
                // optInt yields 0 when status is missing or not numeric, so such a reply takes the
                // error branch.
                final int status = jobj.optInt("status");
                if (status == 1) {
                    String data = jobj.optString("data");
                    deliverSuccess(data);
                } else {
                    // The server's error_code, or -1 if it is absent, is both the reported code
                    // and the key passed to getErrorMessage. The message comes from that lookup,
                    // not from the reply.
                    int errorCode = jobj.optInt("error_code", -1);
                    String errorMsg = SignedProtocol.getErrorMessage(errorCode);
                    String errorDesc = jobj.optString("data");
                    this.errorCode = "E5";
                    if (TextUtils.isEmpty(errorDesc) || errorDesc.trim().equals("null"))
                        deliverError(errorCode, errorMsg);
                    else {
                        deliverError(errorCode,  errorMsg);
                    }
                }

            } catch (JSONException e) {
                // Malformed JSON is reported as -1 with the parser's exception message.
                e.printStackTrace();
                errorCode = "E2";
                deliverError(-1, e.getMessage());
            }
        }
    }

}
