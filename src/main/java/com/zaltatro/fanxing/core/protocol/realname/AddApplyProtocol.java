/*
 * Submits a real-name certification application as a signed form POST and reports the outcome
 * through a two-method callback. Headers and form fields are built on the calling thread, the POST
 * runs on the inherited executor, and every callback invocation is posted to the main handler, so
 * callers always receive results on the main thread.
 */
package com.zaltatro.fanxing.core.protocol.realname;

import android.content.Context;

import com.zaltatro.fanxing.core.common.http.HttpClient;
import com.zaltatro.fanxing.core.protocol.ProtocolExecutor;
import com.zaltatro.fanxing.core.protocol.ProtocolHeaders;
import com.zaltatro.fanxing.core.protocol.account.SignedProtocol;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AddApplyProtocol extends SignedProtocol {

    public AddApplyProtocol(Context context) {
        super(context);
    }

    /**
     * 发起添加实名认证申请
     */
    public void addApply(final String name, final String cardNo, final String accessToken, final String cardPhotoFront, final String cardPhotoBack, final String userPhoto, final AddApplyCallback callback) {
        // Headers are captured before the task is queued, so the request uses the header values
        // current at call time.
        final Header[] headers = ProtocolHeaders.getHeaders();
        final RequestParams params = new RequestParams();
        params.put("cardNo", cardNo);
        params.put("name", name);
        params.put("accessToken", accessToken);
        params.put("cardPhotoFront", cardPhotoFront);
        params.put("cardPhotoBack", cardPhotoBack);
        params.put("userPhoto", userPhoto);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient.post(null, "https://star.service.example/StarApi/Certification/Certification/AddApply", headers, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(final int statusCode, Header[] headers, final String responseString, Throwable throwable) {
                        // A null callback is allowed; the request is still sent and its result is
                        // dropped.
                        if (callback != null) {
                            ProtocolExecutor.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Transport or HTTP failures carry an empty error string, so
                                    // the status and raw body are the only detail.
                                    callback.onApplyFailure(statusCode, responseString, "");
                                }
                            });

                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            JSONObject object = new JSONObject(responseString);
                            // Fields are read with opt getters, so a missing key does not fail:
                            // code becomes 0, msg becomes an empty string and isOk becomes false;
                            // for example a body of {"code":5} yields onApplyResult(5, "", false).
                            final int code = object.optInt("code");
                            final String msg = object.optString("msg");
                            final boolean isOk = object.optBoolean("isOk");
                            if (callback != null) {
                                ProtocolExecutor.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onApplyResult(code, msg, isOk);
                                    }
                                });
                            }


                        } catch (JSONException e) {
                            // A body that is not a JSON object is reported as a failure with the
                            // original status and body, and the parser message as the error, or an
                            // empty string when the exception has none.
                            e.printStackTrace();
                            final int failedStatus = statusCode;
                            final String failedBody = responseString;
                            final String error = e.getMessage() != null ? e.getMessage() : "";
                            if (callback != null) {
                                ProtocolExecutor.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onApplyFailure(failedStatus, failedBody, error);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 添加实名认证申请结果回调
     */
    public interface AddApplyCallback {
        /**
         * Called on the main thread with the parsed fields whenever the body parses as JSON,
         * whatever the code and isOk values are.
         */
        void onApplyResult(int code, String msg, boolean isOk);

        void onApplyFailure(Integer statusCode, String responseString, String error);
    }
}
