/*
 * Asks the certification service for a biz number and merchant id for a name and card number, as a
 * signed form POST run on the inherited executor. Results and failures are both posted to the main
 * handler before they reach the callback.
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

public class ZmyzBizNoProtocol extends SignedProtocol {

    public ZmyzBizNoProtocol(Context context) {
        super(context);
    }

    /**
     * 获取商家bizNo和merchantId
     */
    public void getZmyzBizNo(final String name, final String cardNo, final String accessToken, final ZmyzBizNoCallback callback) {
        final Header[] headers = ProtocolHeaders.getHeaders();
        final RequestParams params = new RequestParams();
        params.put("cardNo", cardNo);
        params.put("name", name);
        params.put("accessToken", accessToken);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpClient.post(null, "https://star.service.example/StarApi/Certification/Certification/GetZMYZBizNo", headers, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(final int statusCode, Header[] headers, final String responseString, Throwable throwable) {
                        if (callback != null) {
                            ProtocolExecutor.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Failures, including those rerouted from an unparseable body,
                                    // pass an empty error string.
                                    callback.onZmyzBizNoFailure(statusCode, responseString, "");
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        try {
                            JSONObject object = new JSONObject(responseString);
                            // code defaults to -1 when absent, so a response without a code can be
                            // told apart from a code of 0; bizNo, merchantId and msg default to
                            // empty strings, e.g. {"bizNo":"b1"} gives onZmyzBizNoResult(-1, "",
                            // "b1", "").
                            final int code = object.optInt("code", -1);
                            final String bizNo = object.optString("bizNo");
                            final String merchantId = object.optString("merchantId");
                            final String msg = object.optString("msg");
                            if (callback != null) {
                                ProtocolExecutor.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onZmyzBizNoResult(code, msg, bizNo, merchantId);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparseable body is routed through this handler's own onFailure,
                            // so the callback sees onZmyzBizNoFailure with the original status and
                            // body; the parse exception is not passed on.
                            onFailure(statusCode, headers, responseString, e);
                        }
                    }
                });
            }
        });

    }


    /**
     * 获取商家bizNo和merchantId结果回调
     */
    public interface ZmyzBizNoCallback {
        /**
         * Called on the main thread once the body parses, even when code signals an error, so
         * callers must check code and the empty-string defaults.
         */
        void onZmyzBizNoResult(int code, String msg, String bizNo, String merchantId);

        void onZmyzBizNoFailure(Integer statusCode, String responseString, String error);
    }

}
