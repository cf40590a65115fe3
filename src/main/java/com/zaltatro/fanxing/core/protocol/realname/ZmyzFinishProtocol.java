/*
 * Notifies the certification service that face recognition for a biz number has finished, as a
 * signed form POST with that single field, and relays the service's code, message and state. The
 * POST runs on the inherited executor, and every callback call is posted to the main handler.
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

public class ZmyzFinishProtocol extends SignedProtocol {

    public ZmyzFinishProtocol(Context context) {
        super(context);
    }

    /**
     * 人脸识别结果通知
     */
    public void noticeZmyzFinish(final String bizNo, final ZmyzFinishCallback callback) {
        // Headers are read on the calling thread before the task is queued.
        final Header[] headers = ProtocolHeaders.getHeaders();
        final RequestParams params = new RequestParams();
        params.put("bizNo", bizNo);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient.post(null, "https://star.service.example/StarApi/Certification/Certification/NoticeZMYZFinish", headers, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(final int statusCode, Header[] headers, final String responseString, Throwable throwable) {
                        if (callback != null) {
                            ProtocolExecutor.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // HTTP and transport failures report only status and body; the
                                    // error string is always empty in this class.
                                    callback.onZmyzFinishFailure(statusCode, responseString, "");
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(final int statusCode, Header[] headers, final String responseString) {
                        try {
                            JSONObject object = new JSONObject(responseString);
                            // Missing fields fall back to opt defaults, code 0 and empty msg and
                            // state, so {"state":"done"} yields onZmyzFinishResult(0, "", "done");
                            // a code of 0 cannot be told apart from an absent one.
                            final int code = object.optInt("code");
                            final String msg = object.optString("msg");
                            final String state = object.optString("state");
                            if (callback != null) {
                                ProtocolExecutor.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onZmyzFinishResult(code, msg, state);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A body that is not a JSON object is turned into a failure with the
                            // same status and body.
                            e.printStackTrace();
                            if (callback != null) {
                                ProtocolExecutor.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onZmyzFinishFailure(statusCode, responseString, "");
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
     * 人脸识别结果通知回调
     */
    public interface ZmyzFinishCallback {
        /**
         * Called on the main thread whenever the body parses, regardless of code or state.
         */
        void onZmyzFinishResult(int code, String msg, String state);

        void onZmyzFinishFailure(Integer statusCode, String responseString, String error);
    }

}
