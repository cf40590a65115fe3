/*
 * Wraps several post operations around CircleApi calls and delivers each outcome to a
 * per-operation callback through handler.post. deletePost, reportPost, sharePost and favoritePost
 * all call managePost with the post id and token. They differ only in the integer action they pass
 * (2, 3, 0 and 1) and in their callback type. submitComment instead calls manageUser with the
 * comment fields. Every method follows one shape: a parsed success goes to onSuccess, a parsed
 * failure to onFailure with the server message, and a network error to onFailure with
 * getErrorMessage. The same Post reference is handed back so callers can match replies to the item
 * they acted on.
 */
package com.zaltatro.moe.common.request;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.community.api2.CircleApi;
import com.zaltatro.moe.community.entity.Post;

import org.json.JSONObject;

/**
 * 帖子操作请求: 删除, 举报, 分享, 收藏, 评论
 */
public class PostActionRequest extends BaseLogic {
    private PostActionRequest() {
    }

    public static PostActionRequest create() {
        return new PostActionRequest();
    }

    /**
     * post must be non-null because its id is read while the request is built; callback is called
     * without a null check.
     */
    public void deletePost(final Post post, String token, final PostDeleteCallback callback) {
        CircleApi.getInstance().managePost(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, int code) {
                UIGeter uiGeter = ResponseParser.getInstance().parse(response);
                if (uiGeter.isSuccess()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only the post is returned; the server message is discarded on
                            // success.
                            callback.onSuccess(post);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(post, uiGeter.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onError6(VolleyError error, int id) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(post, getErrorMessage(error));
                    }
                });
            }
        }, post.getPost_id(), 2, 0, token);

    }

    /**
     * Unlike the other managePost wrappers, success passes the server message along with the post.
     */
    public void reportPost(final Post post, String token, final PostReportCallback callback) {
        CircleApi.getInstance().managePost(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, int code) {
                UIGeter uiGeter = ResponseParser.getInstance().parse(response);
                if (uiGeter.isSuccess()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(post, uiGeter.getMessage());
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(post, uiGeter.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onError6(VolleyError error, int id) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(post, getErrorMessage(error));
                    }
                });
            }
        }, post.getPost_id(), 3, 0, token);
    }

    /**
     * Same flow as deletePost, with action value 0.
     */
    public void sharePost(final Post post, String token, final PostShareCallback callback) {
        CircleApi.getInstance().managePost(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, int code) {
                UIGeter uiGeter = ResponseParser.getInstance().parse(response);
                if (uiGeter.isSuccess()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(post);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(post, uiGeter.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onError6(VolleyError error, int id) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(post, getErrorMessage(error));
                    }
                });
            }
        }, post.getPost_id(), 0, 0, token);
    }

    /**
     * Same flow as deletePost, with action value 1.
     */
    public void favoritePost(final Post post, String token, final PostFavoriteCallback callback) {
        CircleApi.getInstance().managePost(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, int code) {
                UIGeter uiGeter = ResponseParser.getInstance().parse(response);
                if (uiGeter.isSuccess()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(post);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(post, uiGeter.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onError6(VolleyError error, int id) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(post, getErrorMessage(error));
                    }
                });
            }
        }, post.getPost_id(), 1, 0, token);
    }

    /**
     * feed_id, content and active_id go only into the request; post and blockId come back in the
     * callback so the caller can update the right item. A fixed 1 is passed between content and
     * active_id.
     */
    public void submitComment(final Post post, int feed_id, final int blockId, final int userId, final int at_user_id, final int floor_number,
                              String content, String active_id, final CommentCallback callback) {
        CircleApi.getInstance().manageUser(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, int code) {
                UIGeter uiGeter = ResponseParser.getInstance().parse(response);
                if (uiGeter.isSuccess()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Returns blockId in place of a server message.
                            callback.onSuccess(post, blockId);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(post, uiGeter.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onError6(VolleyError error, int id) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(post, getErrorMessage(error));
                    }
                });
            }
        }, feed_id, blockId, userId, at_user_id, floor_number, content, 1, active_id);
    }

    /**
     * Each interface below pairs with one method above; only the report and comment variants carry
     * extra data on success, a message or a block id.
     */
    public interface PostDeleteCallback {
        void onSuccess(Post post);

        void onFailure(Post post, String msg);
    }

    public interface PostReportCallback {
        void onSuccess(Post post, String msg);

        void onFailure(Post post, String msg);
    }

    public interface PostShareCallback {
        void onSuccess(Post post);

        void onFailure(Post post, String msg);
    }

    public interface PostFavoriteCallback {
        void onSuccess(Post post);

        void onFailure(Post post, String msg);
    }

    public interface CommentCallback {
        void onSuccess(Post post, int blockId);

        void onFailure(Post post, String msg);
    }
}
