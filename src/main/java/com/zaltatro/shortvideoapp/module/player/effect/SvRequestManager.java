/*
 * Single shared entry point for the player's comment network calls and for turning a JSON reply
 * into a toast. Each request method creates its protocol object on first use and reuses it,
 * passing the caller's handler straight through. Reports instead build a new CommentReportRetry
 * each time. handleResultWithMessage parses a reply. On success it posts CommentPostedEvent and
 * shows the caller's toast; on error it shows the server message, or falls back to
 * showErrorMessage's fixed texts.
 */
package com.zaltatro.shortvideoapp.module.player.effect;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideoapp.module.player.entity.CommentPostedEvent;
import com.zaltatro.shortvideoapp.module.player.protocol.AddCommentProtocol;
import com.zaltatro.shortvideoapp.module.player.protocol.CommentCountProtocol;
import com.zaltatro.shortvideoapp.module.player.protocol.CommentListProtocol;
import com.zaltatro.shortvideoapp.module.player.protocol.CommentPageProtocol;
import com.zaltatro.shortvideoapp.module.player.protocol.DeleteCommentProtocol;
import com.zaltatro.shortvideoapp.module.player.protocol.LikeProtocol;
import com.zaltatro.shortvideoapp.module.player.protocol.ReplyCommentProtocol;
import com.zaltatro.shortvideoapp.module.player.share.CommentReportRetry;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class SvRequestManager {
    /**
     * Taken from AppContext once, at construction, and used for every toast and protocol.
     */
    private Context context;
    /**
     * volatile lets the double-checked locking in getInstance hand a fully built instance to other
     * threads.
     */
    private static volatile  SvRequestManager instance;
    /**
     * Each protocol stays null until its first request and is then reused for every later one.
     */
    private AddCommentProtocol addCommentProtocol;
    private ReplyCommentProtocol replyCommentProtocol;
    private LikeProtocol likeProtocol;
    private DeleteCommentProtocol deleteCommentProtocol;
    private CommentCountProtocol commentCountProtocol;
    private CommentListProtocol commentListProtocol;
    private CommentPageProtocol commentPageProtocol;
    public static SvRequestManager getInstance() {
        if (instance == null) {
            synchronized (SvRequestManager.class) {
                if (instance == null) {
                    instance = new SvRequestManager();
                }
            }
        }
        return instance;
    }
    private SvRequestManager() {
        context = AppContext.getContext();
    }
    /**
     * Same as handleResult with recentCmd 2.
     */
    public boolean handleSimpleResult(String result, String successToast) {
        return handleResult(2, result, successToast);
    }
    public boolean handleResult(int recentCmd, String result, String successToast) {
        return handleResultWithMessage(recentCmd, null, result, successToast);
    }
    /**
     * Returns true only when the reply parses and err_code is 0; optInt reads a missing err_code
     * as 0, so that counts as success too. Empty text or invalid JSON returns false with no toast.
     * Example: err_code 10008 with an empty message shows showErrorMessage's text for 10008.
     */
    public boolean handleResultWithMessage(int recentCmd, String message, String result, String successToast) {
        if (TextUtils.isEmpty(result)) return false;
        boolean ret = false;
        try {
            JSONObject json = new JSONObject(result);
            int errCode = json.optInt("err_code");
            String errMessage = json.optString("message");
            if (errCode == 0) {
                EventBus.getDefault().post(new CommentPostedEvent());
                ToastUtils.showToast(context, successToast, Toast.LENGTH_SHORT);
                ret = true;
            } else {
                if (TextUtils.isEmpty(errMessage)) {
                    SvRequestManager.getInstance().showErrorMessage(errCode);
                } else {
                    ToastUtils.showToast(context, errMessage, Toast.LENGTH_SHORT);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Codes outside the switch show no toast, and 10007 and 10021 share the same text.
     */
    public void showErrorMessage(int errCode) {
        String message = null;
        switch (errCode) {
            case 10000:
                message = "未登录";
                break;
            case 10007:
                message = "你被屏蔽";
                break;
            case 10003:
                message = "字数不够";
                break;
            case 10004:
                message = "评论过于简单";
                break;
            case 10005:
                message = "ip被禁止";
                break;
            case 10006:
                message = "评论内容包含敏感关键词";
                break;
            case 10008:
                message = "评论过于频繁";
                break;
            case 10009:
                message = "短时间内内容重复";
                break;
            case 10013:
                message = "视频不存在";
                break;
            case 10014:
                message = "ip访问频繁";
                break;
            case 10017:
                message = "频繁评论";
                break;
            case 10018:
                message = "请输入多于12个字";
                break;
            case 10021:
                message = "你被屏蔽";
                break;
        }
        if (message != null) {
            ToastUtils.showToast(context, message, Toast.LENGTH_SHORT);
        }
    }


    /**
     * CommentListManager.loadPage calls this with its page size of 20.
     */
    public void requestCommentList(String childrenid, int page, int pageSize, FxProtocolClient.ResponseHandler handler) {
        if (commentPageProtocol == null) {
            commentPageProtocol = new CommentPageProtocol(context);
        }
        commentPageProtocol.fetchComments(childrenid, page, pageSize, handler);
    }


    /**
     * Posts a comment or reply through ReplyCommentProtocol, along with the mentioned user's id
     * and name.
     */
    public void requestPostComment(String content, String childrenId, String atUserId, String atUserName, FxProtocolClient.ResponseHandler handler) {
        if (replyCommentProtocol == null) {
            replyCommentProtocol = new ReplyCommentProtocol(context);
        }
        replyCommentProtocol.replyComment(content, childrenId, atUserId, atUserName, handler);
    }

    /**
     * Sent through AddCommentProtocol.addComment with the comment id and item id.
     */
    public void requestLike(final String id, final String mChildrenId, FxProtocolClient.ResponseHandler handler) {
        if (addCommentProtocol == null) {
            addCommentProtocol = new AddCommentProtocol(context);
        }
        addCommentProtocol.addComment(id, mChildrenId, handler);
    }

    /**
     * Builds a new CommentReportRetry per report and starts it at once; no protocol object is
     * kept.
     */
    public void requestReport(String commentId, String fokasId, int fokasType, long reportedUserId, FxProtocolClient.ResponseHandler handler) {
        (new CommentReportRetry(commentId, fokasId, fokasType, reportedUserId, handler)).sendReport();
    }

    /**
     * Sent through LikeProtocol.handleLike.
     */
    public void requestDelete(String id, String mChildrenId, FxProtocolClient.ResponseHandler handler) {
        if (likeProtocol == null) {
            likeProtocol = new LikeProtocol(context);
        }
        likeProtocol.handleLike(id, mChildrenId, handler);
    }

    /**
     * Sent through DeleteCommentProtocol.deleteComment.
     */
    public void requestRecommend(String id, String mChildrenId, FxProtocolClient.ResponseHandler handler) {
        if (deleteCommentProtocol == null) {
            deleteCommentProtocol = new DeleteCommentProtocol(context);
        }
        deleteCommentProtocol.deleteComment(id, mChildrenId, handler);
    }
    /**
     * Sent through CommentListProtocol.requestCommentList.
     */
    public void requestFollow(String id, String mChildrenId, FxProtocolClient.ResponseHandler handler) {
        if (commentListProtocol == null) {
            commentListProtocol = new CommentListProtocol(context);
        }
        commentListProtocol.requestCommentList(id, mChildrenId, handler);
    }

    /**
     * Uses CommentCountProtocol.loadCache and passes the handler through.
     */
    public void requestCommentCount(String mChildrenId, FxProtocolClient.ResponseHandler handler) {
        if (commentCountProtocol == null) {
            commentCountProtocol = new CommentCountProtocol(context);
        }
        commentCountProtocol.loadCache(mChildrenId, handler);
    }
}
