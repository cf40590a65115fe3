/*
 * Queries the move status from the splash API and records the result in MyApplication.isCoser and
 * the KEY_MOVE_STATUS preference. fetchCoserStatus issues the request and hands the response to
 * handleStatus, which maps a success or one of three return codes to a stored value. With a
 * callback, the outcome is reported through handler.post. With a null callback, the class retries
 * by itself after sleeping on a network error or on code 100047.
 */
package com.zaltatro.moe.common.request;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;
import com.zaltatro.moe.splash.SplashApi;

import org.json.JSONObject;

public class CoserStatusRequest extends BaseLogic {
    private CoserStatusRequest() {
    }

    public static CoserStatusRequest create() {
        return new CoserStatusRequest();
    }

    /**
     * callback may be null; null selects automatic retries instead of notification.
     */
    public void fetchCoserStatus(final StatusCallback callback) {
        SplashApi.getInstance().requestMoveStatus(1, "tag", new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, int code) {
                CoserStatusRequest.this.handleStatus(response, callback);
            }

            @Override
            public void onError6(VolleyError error, int code) {
                // With a callback the error is reported once and no retry occurs; without one the
                // current thread sleeps 5000 ms and then starts a new request, which repeats for
                // as long as errors continue.
                try {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                 callback.onFailure();
                            }
                        });
                        return;
                    }
                    // 无回调时5秒后重试
                    Thread.sleep(5000L);
                    fetchCoserStatus(null);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Success stores 100000; codes 100047 and 100048 set isCoser true and store the code; 100049
     * stores the code and sets isCoser false; any other failure code changes neither.
     */
    private void handleStatus(JSONObject response, final StatusCallback statusCallback) {
         UIGeter uiGeter = ResponseParser.getInstance().parse(response);
        if (uiGeter.isSuccess()) {
            MyApplication.isCoser = true;
            SharedPrefsUtil.putSharedInt(MyApplication.getContext(), "KEY_MOVE_STATUS", 100000);
        } else {
            try {
                if (uiGeter.getReturnCode() == 100047) {
                    MyApplication.isCoser = true;
                    SharedPrefsUtil.putSharedInt(MyApplication.getContext(), "KEY_MOVE_STATUS", 100047);
                    // 无回调时2秒后重新查询
                    if (statusCallback == null) {
                        Thread.sleep(2000L);
                        fetchCoserStatus(null);
                    }
                } else if (uiGeter.getReturnCode() == 100048) {
                    MyApplication.isCoser = true;
                    SharedPrefsUtil.putSharedInt(MyApplication.getContext(), "KEY_MOVE_STATUS", 100048);
                } else if (uiGeter.getReturnCode() == 100049) {
                    SharedPrefsUtil.putSharedInt(MyApplication.getContext(), "KEY_MOVE_STATUS", 100049);
                    MyApplication.isCoser = false;
                }
            } catch (InterruptedException e) {
                // If the sleep is interrupted, a null callback re-queries at once, while a
                // non-null callback receives onFailure.
                e.printStackTrace();
                if (statusCallback == null) {
                    fetchCoserStatus(null);
                }else if (statusCallback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            statusCallback.onFailure();
                        }
                    });
                }
            }
        }

        // Reached for every response that arrives here, whatever its return code, so onSuccess
        // means the response was processed, not that the status was a success.
        if (statusCallback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                     statusCallback.onSuccess();
                }
            });
        }
    }

    /**
     * Both methods are invoked through handler.post, never directly from the network callback.
     */
    public interface StatusCallback {
        void onSuccess();
        void onFailure();
    }
}
