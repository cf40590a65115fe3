/*
 * Single shared instance that sends delete and manage requests for posts, comments and replies
 * through CircleApi, each with request key 1. postReply calls deleteReply, postSubReply calls
 * deleteComment and postNestedReply calls manageReply. Each method wraps its result in a
 * ResponseCallback that parses the status and posts the outcome to the caller's callback on the
 * main thread. On failure the callback gets the server message, and on a network error it gets a
 * fixed message.
 */
package com.zaltatro.moe.community.logic;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.community.api2.CircleApi;

import org.json.JSONObject;

public class ReplyActionLogic extends BaseLogic {
    public interface SubReplyCallback {
        void onSuccess(int post_id, int comment_id);

        void onFailure(int comment_id, String message);
    }


    public interface ReplyCallback {
        void onSuccess(int post_id, int reply_id);

        void onFailure(int type, int id, String message);
    }


    public interface PostCallback {
        void onSuccess(int post_id);

        void onFailure(int post_id, String message);
    }


    /**
     * Bound to the main looper, so every callback runs on the UI thread no matter which thread the
     * network response arrives on.
     */
    protected static Handler mainHandler = new Handler(Looper.getMainLooper());

    private ReplyActionLogic() {

    }

    private static class ReplyActionHolder {
        /**
         * Holder class: the instance is created when getInstance first loads this class.
         */
        private static ReplyActionLogic instance = new ReplyActionLogic();
    }

    public static ReplyActionLogic getInstance() {
        return ReplyActionHolder.instance;
    }

    public void postReply(boolean version, final int postId, String reposts, String tag, final PostCallback callback) {
        final ResponseCallback stub = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result, int key) {
                // status is final so the posted Runnable can read its message later on the main
                // thread.
                final UIGeter status = ResponseParser.getInstance().parse(result);
                if (status.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(postId);
                        }
                    });

                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(postId, status.getMessage());
                        }
                    });

                }
            }

            @Override
            public void onError6(VolleyError error, int key) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Any VolleyError, whatever its type, gives the same fixed message rather
                        // than the error's own text.
                        callback.onFailure(postId, "服务器开小差");
                    }
                });
            }
        };

        // postId is the id sent with this request; the stub ignores the key 1.
        CircleApi.getInstance().deleteReply(version, postId, reposts, 1, tag, stub);
    }

    public void postSubReply(boolean version, final int postId, final int replyId, String reposts, String tag, final ReplyCallback callback) {
        final ResponseCallback stub = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result, int key) {
                final UIGeter status = ResponseParser.getInstance().parse(result);
                if (status.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(postId, replyId);
                        }
                    });

                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // ReplyCallback.onFailure receives postId in its type slot and replyId
                            // as the id.
                            callback.onFailure(postId, replyId, status.getMessage());
                        }
                    });

                }
            }

            @Override
            public void onError6(VolleyError error, int key) {

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(postId, replyId, "服务器开小差");
                    }
                });
            }
        };

        // Only replyId is sent to identify the comment; postId is used only in the callbacks.
        CircleApi.getInstance().deleteComment(version, replyId, reposts, 1, tag, stub);

    }

    public void postNestedReply(boolean version, final int replyId, final int postId, String reposts, final SubReplyCallback callback) {
        final ResponseCallback stub = new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result, int key) {
                final UIGeter status = ResponseParser.getInstance().parse(result);
                if (status.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // SubReplyCallback gets postId and replyId in its post_id and
                            // comment_id slots, while onFailure gets only replyId.
                            callback.onSuccess(postId, replyId);
                        }
                    });

                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(replyId, status.getMessage());
                        }
                    });

                }
            }

            @Override
            public void onError6(VolleyError error, int key) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(replyId, "服务器开小差");
                    }
                });
            }
        };

        // Unlike the other two methods, no request tag is passed here.
        CircleApi.getInstance().manageReply(version, replyId, postId, 1, reposts, stub);

    }
}
