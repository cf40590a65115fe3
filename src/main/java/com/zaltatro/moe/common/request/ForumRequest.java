/*
 * Sends block attend actions through CircleApi.attendBlock and reports the parsed result to a
 * caller callback via handler.post. sendAction and sendSimpleAction make the same call with the
 * same id and token, but pass 1 and 0 respectively as the action value. They also split failures
 * differently. ActionCallback has an extra onCodeError for return code 100006, while
 * SimpleCallback gets every failure through onFailure. Neither method checks its callback for
 * null.
 */
package com.zaltatro.moe.common.request;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.community.api2.CircleApi;

import org.json.JSONObject;

public class ForumRequest extends BaseLogic {
    private ForumRequest() {
    }

    public static ForumRequest create() {
        return new ForumRequest();
    }

    /**
     * Passes action value 1; on success the callback sees only the id, not the server message.
     */
    public void sendAction(final String id, final String token, final ActionCallback callback) {
        CircleApi.getInstance().attendBlock(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, int code) {
                final UIGeter uiGeter = ResponseParser.getInstance().parse(response);
                if (uiGeter.isSuccess()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(id);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Return code 100006 is routed to onCodeError with the server message;
                            // other codes and all network errors go to onFailure.
                            if (uiGeter.getReturnCode() == 100006)
                                callback.onCodeError(id, uiGeter.getMessage());
                            else callback.onFailure(id, uiGeter.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onError6(VolleyError error, int id2) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(id, getErrorMessage(error));
                    }
                });
            }
        }, id, 1, 0, token);
    }

    /**
     * Same request with action value 0; code 100006 here arrives through onFailure like any other
     * failure.
     */
    public void sendSimpleAction(final String id, final String token, final SimpleCallback callback) {
        CircleApi.getInstance().attendBlock(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, int code) {
                final UIGeter uiGeter = ResponseParser.getInstance().parse(response);
                if (uiGeter.isSuccess()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(id);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(id, uiGeter.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onError6(VolleyError error, int id2) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(id, getErrorMessage(error));
                    }
                });
            }
        }, id, 0, 0, token);
    }

    /**
     * Paired with sendAction; onCodeError fires only for code 100006.
     */
    public interface ActionCallback {
        void onSuccess(String id);

        void onFailure(String id, String message);

        void onCodeError(String id, String message);
    }

    /**
     * Paired with sendSimpleAction, which has no code-specific path.
     */
    public interface SimpleCallback {
        void onSuccess(String id);

        void onFailure(String id, String message);
    }
}
