/*
 * Follows and unfollows a user through ApiClient and tells both the caller and every registered
 * FollowStateListener about the result. follow and unfollow send the target id, the current user
 * id from MoeUserDao and a token. On success the caller's callback runs first, and then each
 * listener gets onFollowChanged with true or false. Listeners live in a static map shared by all
 * instances, so a listener added through one FollowRequest is notified by requests made through
 * any other. All callbacks run through handler.post.
 */
package com.zaltatro.moe.common.request;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.common.ApiClient;
import com.zaltatro.moe.user.MoeUserDao;

import java.util.WeakHashMap;

import org.json.JSONObject;

public class FollowRequest extends BaseLogic {
    /**
     * Each listener is stored as both key and value; notification iterates only the key set.
     */
    public static WeakHashMap<FollowStateListener,FollowStateListener> listeners = new WeakHashMap<>();

    private FollowRequest() {
    }

    public static FollowRequest create() {
        return new FollowRequest();
    }

    /**
     * Adding the same listener twice keeps a single entry, since the listener is the map key.
     */
    public void addListener(FollowStateListener listener) {
       listeners.put(listener,listener);
    }

    /**
     * A null listener is ignored, and removing one that is absent has no effect.
     */
    public void removeListener(FollowStateListener listener) {
        if (listener != null)
            listeners.remove(listener);
    }

    /**
     * callback must be non-null; it is called without a check on every outcome.
     */
    public void follow(final String id, final String token, final FollowCallback callback) {
        ApiClient.getInstance().focus(id, MoeUserDao.getUserID(), 0, token, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, int code) {
                final UIGeter uiGeter = ResponseParser.getInstance().parse(response);
                if (uiGeter.isSuccess()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(id, uiGeter.getMessage());
                            // Listeners are told only on success, after the caller's callback,
                            // each with isFollow true.
                            if(listeners!=null&&listeners.size()>0){
                                 for(FollowStateListener listener:listeners.keySet()){
                                     if(listener!=null)listener.onFollowChanged(id, true);
                                 }
                            }
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Return code 200008 goes to onCodeError so the caller can handle it
                            // apart from other failures; every other code goes to onFailure with
                            // the server message.
                            if (uiGeter.getReturnCode() == 200008)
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
                        // Network errors always go to onFailure, never onCodeError, with text from
                        // the inherited getErrorMessage.
                        callback.onFailure(id, getErrorMessage(error));
                    }
                });
            }
        });
    }

    /**
     * Same flow as follow through cancelFocus; listeners receive false, and callback must be
     * non-null.
     */
    public void unfollow(final String id, final String token, final UnfollowCallback callback) {
        ApiClient.getInstance().cancelFocus(id, MoeUserDao.getUserID(), 0, token, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, int code) {
                final UIGeter uiGeter = ResponseParser.getInstance().parse(response);
                if (uiGeter.isSuccess()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(id, uiGeter.getMessage());
                            if(listeners!=null&&listeners.size()>0){
                                for(FollowStateListener listener:listeners.keySet()){
                                    if(listener!=null)listener.onFollowChanged(id, false);
                                }
                            }
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Unlike follow, the server message is dropped in favour of a fixed
                            // text, and there is no separate code-error path.
                            callback.onFailure(id, "取消关注失败");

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
        });
    }

    /**
     * onCodeError is reached only for return code 200008.
     */
    public interface FollowCallback {
        void onSuccess(String id, String message);

        void onFailure(String id, String message);

        void onCodeError(String id, String message);
    }

    public interface UnfollowCallback {
        void onSuccess(String id, String message);

        void onFailure(String id, String message);
    }

    /**
     * Called for every successful follow or unfollow made through any FollowRequest while this
     * listener is registered.
     */
    public interface FollowStateListener {
       void onFollowChanged(String id,boolean isFollow);
    }
}
