/*
 * Submits a complaint about a user through CircleApi.complaintUser and reports a message to a
 * ResultCallback through handler.post. All arguments go through unchanged, with a fixed 0 inserted
 * before activityId.
 */
package com.zaltatro.moe.common.request;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.community.api2.CircleApi;

import org.json.JSONObject;

public class SubmitRequest extends BaseLogic {
    private SubmitRequest() {
    }
    public static SubmitRequest create() {
        return new SubmitRequest();
    }

    /**
     * callback must be non-null; success and server failure both carry the parsed message, and a
     * network failure carries getErrorMessage.
     */
    public void submit(String userId, int operateType, int sourceType, String sourceId, String reason, final String activityId, final ResultCallback callback) {
        CircleApi.getInstance().complaintUser(userId, operateType, sourceType, sourceId, reason, 0, activityId, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, int code) {
                final UIGeter uiGeter = ResponseParser.getInstance().parse(response);
                if (uiGeter.isSuccess()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(uiGeter.getMessage());
                        }
                    });
                }else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.fail(uiGeter.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onError6(VolleyError error, int i) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.fail(getErrorMessage(error));
                    }
                });
            }
        });
    }


    /**
     * Both methods receive only a message string, so callers cannot tell a server rejection from a
     * network error.
     */
    public interface ResultCallback {
      void success(String str);
      void fail(String str);
    }
}
