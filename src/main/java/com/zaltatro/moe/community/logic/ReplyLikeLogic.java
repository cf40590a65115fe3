/*
 * Single shared instance that sends like and unlike requests for a reply and reports the outcome
 * to a LikeCallback through handler. Success leaves the reply untouched. On any failure the
 * reply's is_like flag and like_cnt are moved back the other way, which only balances if the
 * caller changed them before the request. likeReply and unlikeReply use replyMode false, while
 * doLike and doUnlike take it from the caller.
 */
package com.zaltatro.moe.community.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.community.api2.CircleApi;
import com.zaltatro.moe.community.entity.CmyReplyEntity;

import org.json.JSONObject;

public class ReplyLikeLogic extends BaseLogic {

    public interface LikeCallback {
        void onSuccess(CmyReplyEntity entity);

        void onFailure(CmyReplyEntity entity, String message);
    }

    private ReplyLikeLogic() {

    }

    private static class LikeLogicHolder {
        private static ReplyLikeLogic instance = new ReplyLikeLogic();
    }

    public static ReplyLikeLogic getInstance() {
        return LikeLogicHolder.instance;
    }

    public void likeReply(CmyReplyEntity reply, String token, LikeCallback callback) {
        doLike(false, reply, token, callback);
    }

    public void doLike(boolean replyMode, final CmyReplyEntity reply, final String token, final LikeCallback callback) {
        // The stub captures the caller's own entity object, so the rollback changes the same reply
        // the caller holds.
        final ResponseCallback stub = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result, int key) {
                final UIGeter status = ResponseParser.getInstance().parse(result);
                if (status.isSuccess()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(reply);
                        }
                    });
                } else {
                    // revoke
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Rolls back: for example, a count shown as 6 after a local like
                            // returns to 5, and is_like returns to 0.
                            markUnliked(reply);
                            callback.onFailure(reply, status.getMessage());
                        }
                    });

                }
            }

            @Override
            public void onError6(final VolleyError error, int key) {
                // Network errors roll back the same way as a rejected status, with the message
                // from getErrorMessage.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        markUnliked(reply);
                        callback.onFailure(reply, getErrorMessage(error));
                    }
                });
            }
        };
        // The third argument, 1 here and 0 in doUnlike, is the only difference between the like
        // and unlike requests.
        CircleApi.getInstance().likeReply(replyMode, reply.getReply_id(), 1, 0, token, stub);
    }

    public void unlikeReply(CmyReplyEntity reply, String token, LikeCallback callback) {
        doUnlike(false, reply, token, callback);
    }

    public void doUnlike(boolean replyMode, final CmyReplyEntity reply, final String token, final LikeCallback callback) {
        final ResponseCallback stub = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result, int key) {
                final UIGeter status = ResponseParser.getInstance().parse(result);
                if (status.isSuccess()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(reply);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Restores the like after a failed unlike: is_like goes back to 1 and
                            // the count goes up by one.
                            markLiked(reply);
                            callback.onFailure(reply, status.getMessage());
                        }
                    });

                }
            }

            @Override
            public void onError6(final VolleyError error, int key) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        markLiked(reply);
                        callback.onFailure(reply, getErrorMessage(error));
                    }
                });
            }
        };
        CircleApi.getInstance().likeReply(replyMode, reply.getReply_id(), 0, 0, token, stub);
    }

    private void markLiked(CmyReplyEntity reply) {
        reply.setIs_like(1);
        reply.setLike_cnt(reply.getLike_cnt() + 1);
    }

    private void markUnliked(CmyReplyEntity reply) {
        reply.setIs_like(0);
        // No bound is applied, so a count of 0 becomes -1.
        reply.setLike_cnt(reply.getLike_cnt() - 1);
    }
}
