/*
 * Loads one post with its replies, pages further replies, and sends new replies and comments,
 * reporting each outcome through notifyResult or notifyError codes. A post-detail request (key
 * 256) sends good replies, then replies, then the post itself. Reply pages with a reaction type
 * arrive under key 260, and other pages are left to the superclass. Every parsed reply is stamped
 * with postId, and userOnly decides whether good replies are sent and whether replies are filtered
 * to the post author, so both should be set before fetching.
 */
package com.zaltatro.moe.community.logic;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.UIGeter;
import com.jalratia.wsing.template.list.JsonListLoader;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.community.api2.CircleApi;
import com.zaltatro.moe.community.entity.CmyCommentEntity;
import com.zaltatro.moe.community.entity.CmyReplyEntity;
import com.zaltatro.moe.community.entity.Post;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostRepliesLogic extends JsonListLoader<CmyReplyEntity> {
    /**
     * Post id written into every parsed reply; it stays 0 until setPostId is called, and fetchPost
     * does not set it.
     */
    private int postId = 0;

    public PostRepliesLogic(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public void fetchPost(int post_id) {
        CircleApi.getInstance().getPostDetail(post_id, 20, 1, 256, tag, this);
    }

    public void publishReply(final CmyReplyEntity entity, int post_id, String reposts, String tag,
                             long oldTime, JSONArray featuredImages, String anonymous) {
        // The tag parameter shadows the field, so the request tag is passed as this.tag; the
        // response is handled by this inner callback rather than by the class's onSuccess.
        CircleApi.getInstance().sendReply(post_id, reposts, tag, oldTime, featuredImages, anonymous, 257, this.tag, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result, int key) {
                handleReplyAdded(entity, result);
            }

            @Override
            public void onError6(VolleyError error, int key) {
                // Error types outside these three cases produce no notification.
                switch (error.getType()) {
                    case NETWORK:
                        notifyError(getString(R.string.other_net_err), 1281);
                        break;

                    case SERVER:
                        notifyError(getErrorMessage(error), 1281);
                        break;
                    case UNKNOW:
                        notifyError("出现了一个错误:" + "类型为:" + error.getType(), 1281);
                        break;

                }
            }
        });
    }

    /**
     * When true, good replies are not sent and replies are narrowed to those by the post's author
     * in handlePost.
     */
    protected boolean userOnly = false;

    public void setUserOnly(boolean userOnly) {
        this.userOnly = userOnly;
    }

    public void addComment(final CmyReplyEntity entity, final CmyCommentEntity comment, final int post_id, int reply_id, String reposts) {
        CircleApi.getInstance().sendCircleComment(post_id, reply_id, reposts, 258, this.tag, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject result, int key) {
                UIGeter status = ResponseParser.getInstance().parse(result);
                if (status.isSuccess()) {
                    JSONObject dataInfo = result.optJSONObject("data");
                    // A successful status without a data object sends nothing; a missing
                    // comment_id leaves the comment with id 0.
                    if (dataInfo != null) {
                        int commentId = dataInfo.optInt("comment_id", 0);
                        comment.setComment_id(commentId);
                        status.setArg1(post_id);
                        status.setReturnObject(comment);
                        notifyResult(status, 514);
                    }
                } else {
                    notifyResult(status, 1026);
                }
            }

            @Override
            public void onError6(VolleyError error, int key) {
                switch (error.getType()) {
                    // Each of these failure types is reported under 1282.
                    case NETWORK:
                        notifyError(getString(R.string.other_net_err), 1282);
                        break;
                    case SERVER:
                        notifyError(getErrorMessage(error), 1282);
                        break;
                    case UNKNOW:
                        notifyError("出现了一个错误:" + "类型为:" + error.getType(), 1282);
                        break;

                }
            }
        });
    }


    public void fetchPostReplies(int post_id, int page, int pagesize, int reactType, int crit, int p) {
        // A non-zero reactType uses key 260, which handleResponse handles; with 0 the key is
        // 325100, which onSuccess here leaves to the superclass.
        if (reactType != 0) {
            CircleApi.getInstance().listReply(post_id, page, pagesize, reactType, crit, p, 260, tag, PostRepliesLogic.this);

        } else {
            CircleApi.getInstance().listReply(post_id, page, pagesize, reactType, crit, p, 325100, tag, PostRepliesLogic.this);
        }
    }

    // attach the current post id to each parsed reply
    @Override
    protected ArrayList<CmyReplyEntity> parseItemsFromJson(String source, UIGeter status) throws JSONException {
        ArrayList<CmyReplyEntity> entities = parseArrayList(new JSONArray(source), CmyReplyEntity.class);
        assignPostId(entities);
        return entities;
    }

    @Override
    public void onSuccess(JSONObject result, int key) {
        super.onSuccess(result, key);
        switch (key) {
            case 256:
                handlePost(result);
                break;
            case 260:
                handleResponse(result);
                break;

            default:
                break;
        }
    }

    private void handleResponse(JSONObject result) {
        UIGeter status = ResponseParser.getInstance().parse(result);
        if (status.isSuccess()) {
            // An empty array and a failed status both report 1028, so the caller cannot tell them
            // apart by code.
            List<CmyReplyEntity> replies = parseArrayList(result.optJSONArray("data"), CmyReplyEntity.class);
            if (replies.size() > 0) {
                assignPostId(replies);
                status.setReturnObject(replies);
                notifyResult(status, 516);
            } else {
                notifyResult(status, 1028);
            }

        } else {
            notifyResult(status, 1028);
        }
    }

    private void assignPostId(List<CmyReplyEntity> replies) {
        for (CmyReplyEntity reply : replies) {
            reply.setPost_id(this.postId);
        }
    }

    private void handleReplyAdded(CmyReplyEntity entity, JSONObject result) {
        UIGeter status = ResponseParser.getInstance().parse(result);
        if (status.isSuccess()) {
            JSONObject dataInfo = result.optJSONObject("data");
            if (dataInfo != null) {
                // A missing reply_id or level defaults to 0; a success without data sends nothing.
                int replyId = dataInfo.optInt("reply_id", 0);
                int level = dataInfo.optInt("level", 0);
                entity.setLevel(level);
                entity.setReply_id(replyId);
                status.setReturnObject(entity);
                notifyResult(status, 513);
            }
        } else {
            notifyResult(status, 1025);
        }
    }

    private void handlePost(JSONObject result) {
        UIGeter status = ResponseParser.getInstance().parse(result);

        if (status.isSuccess()) {
            // A missing data field yields an empty string, for which Gson returns null, so it is
            // reported as failure 1024.
            Post post = GsonUtils.getGson().fromJson(result.optString("data"), Post.class);
            if (post == null) {
                notifyResult(status, 1024);
                return;
            }
            // Order matters: good replies (516) and replies (32500) are sent before the post
            // (512), so listeners receive the lists before the post they belong to.
            if (!userOnly) addGoodReplies(post);
            addReplies(post);
            status.setReturnObject(post);
            notifyResult(status, 512);
        } else if (status.getReturnCode() == 100001) {
            notifyResult(status, 1280);
        } else {
            notifyResult(status, 1024);
        }
    }

    private void addGoodReplies(Post post) {
        List<CmyReplyEntity> goodReplies = post.getGoodReplies();
        if (goodReplies != null && !goodReplies.isEmpty()) {
            UIGeter status = new UIGeter();
            status.setSuccess(true);
            // Uses 516, the same code as a page of replies from handleResponse, and sends a copy,
            // so later changes to the post's list are not shared.
            status.setReturnObject(new ArrayList<>(goodReplies));
            notifyResult(status, 516);
        }
    }

    private void addReplies(Post post) {
        List<CmyReplyEntity> replies = post.getReplies();
        if (replies != null && !replies.isEmpty()) {
            UIGeter status = new UIGeter();
            status.setSuccess(true);
            ArrayList<CmyReplyEntity> items = null;
            if (userOnly) {
                items = new ArrayList<>(replies.size());
                int postUser = post.getUser_id();
                for (CmyReplyEntity entity : replies) {
                    // Example: with post author 7 and replies by 7, 3 and 7, two replies are kept;
                    // if none match, an empty list is still sent under 32500.
                    if (entity.getUser_id() == postUser) {
                        items.add(entity);
                    }
                }
            } else {
                items = new ArrayList<>(replies);
            }
            status.setReturnObject(items);
            notifyResult(status, 32500);
        } else {
            // No replies reports error 32503, but handlePost still goes on to send the post with
            // 512.
            notifyError("没有数据", 32503);
        }
    }

    @Override
    public void onError6(VolleyError error, int key) {
        super.onError6(error, key);
        // Only post-detail errors are handled here; errors for key 260 get just the superclass
        // handling.
        if (key == 256) {
            handleVolleyError(error);
        }
    }
}
