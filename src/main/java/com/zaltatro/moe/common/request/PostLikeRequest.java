/*
 * Likes or unlikes a post through CircleApi.likePost, passing 1 to like and 0 to unlike, along
 * with the post id and token. After a parsed success of a like, it also marks the post_like
 * first-task step and updates the rating-guide eligibility before posting the callback; unlike
 * triggers neither. Results reach the caller through handler.post, with the server message on a
 * parsed failure and getErrorMessage on a network error.
 */
package com.zaltatro.moe.common.request;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.community.api2.CircleApi;
import com.zaltatro.moe.community.entity.Post;
import com.zaltatro.moe.me.util.FirstTaskGuideManager;
import com.zaltatro.moe.ratingguide.RatingGuideManager;

import org.json.JSONObject;

/**
 * 点赞/取消点赞
 */
public class PostLikeRequest extends BaseLogic {
    private PostLikeRequest() {
    }

    public static PostLikeRequest create() {
        return new PostLikeRequest();
    }

    /**
     * callback may be null here, since every delivery is guarded; the task and rating side effects
     * still happen when the caller wants no result.
     */
    public void likePost(final Post post, String token, final LikeCallback callback) {
        CircleApi.getInstance().likePost(new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response, int code) {
                UIGeter uiGeter = ResponseParser.getInstance().parse(response);
                if (uiGeter.isSuccess()) {
                    // 点赞成功事件
                    FirstTaskGuideManager.markTaskDone("post_like", 1);
                    RatingGuideManager.INSTANCE.updateEligibility(3);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) callback.onSuccess(post);
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) callback.onFailure(post, uiGeter.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onError6(VolleyError error, int id) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) callback.onFailure(post, getErrorMessage(error));
                    }
                });
            }
        }, post.getPost_id(), 1, 0, token);
    }

    /**
     * callback must be non-null; unlike likePost, no delivery here checks it.
     */
    public void unlikePost(final Post post, String token, final UnlikeCallback callback) {
        CircleApi.getInstance().likePost(new ResponseCallback() {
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
     * Used by likePost, which also accepts a null instance.
     */
    public interface LikeCallback {
        void onSuccess(Post post);

        void onFailure(Post post, String msg);
    }

    public interface UnlikeCallback {
        void onSuccess(Post post);

        void onFailure(Post post, String msg);
    }
}
