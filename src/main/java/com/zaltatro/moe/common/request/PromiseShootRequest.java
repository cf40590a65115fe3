/*
 * Calls PromiseShootApi.subscribeDating with an id, a fixed 1 and a token, then returns an integer
 * from the response to a ValueCallback through handler.post. The callback is optional, and every
 * delivery checks it for null.
 */
package com.zaltatro.moe.common.request;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.promise_shoot.api.PromiseShootApi;

import org.json.JSONObject;

public class PromiseShootRequest extends BaseLogic {
    private PromiseShootRequest() {
    }

    public static PromiseShootRequest create() {
        return new PromiseShootRequest();
    }

    public void fetchPromiseShoot(int id, String token, final ValueCallback callback2) {
        PromiseShootApi.getInstance().subscribeDating(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, int code) {
                UIGeter uiGeter = ResponseParser.getInstance().parse(response);
                if (uiGeter.isSuccess()) {
                    // The top-level data field is read as an int; when it is missing or not
                    // numeric the value defaults to 1, so a caller cannot tell that default from a
                    // real 1.
                    final int value = response.optInt("data", 1);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback2 != null)
                                callback2.onSuccess(value);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback2 != null)
                                callback2.onFailure(uiGeter.getMessage());
                        }
                    });
                }
            }

            // Network errors report getErrorMessage text, while server-side failures above report
            // the parsed message.
            @Override
            public void onError6(VolleyError error, int id) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback2 != null)
                            callback2.onFailure(getErrorMessage(error));
                    }
                });
            }
        }, id, 1, token);
    }

    /**
     * onSuccess receives the data integer; onFailure receives a message, never a code.
     */
    public interface ValueCallback {
        void onSuccess(int result);

        void onFailure(String msg);
    }
}
