/*
 * Submits a comment report through SVReportCommentSuccessProtocol and, after a failure, sends it
 * again one second later until three submissions have been made. sendReport counts each attempt.
 * Its response handler either forwards success to the caller's callback, or queues message 1,
 * which RetryHandler turns back into another sendReport call. RetryHandler uses the no-argument
 * Handler constructor, so it binds to the Looper of the constructing thread, and retries run
 * there.
 */
package com.zaltatro.shortvideoapp.module.player.share;

import android.os.Handler;
import android.os.Message;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideoapp.module.player.protocol.SVReportCommentSuccessProtocol;

import java.lang.ref.WeakReference;

/**
 * 评论上报，失败后每秒自动重试，最多提交3次
 */
public class CommentReportRetry {
    /**
     * Incremented before each request. Failures after attempts 1 and 2 reschedule; the failure of
     * attempt 3 (count 3) ends the cycle.
     */
    private int retryCount = 0;

    private String opusId;
    private String comment;
    private int type;
    private long targetId;
    /**
     * Held weakly, so the caller must keep its handler referenced elsewhere or the outcome is
     * dropped without notice.
     */
    private WeakReference<FxProtocolClient.ResponseHandler> callback;
    private SVReportCommentSuccessProtocol protocol;
    private RetryHandler handler;

    public CommentReportRetry(String opusId, String comment, int type, long targetId, FxProtocolClient.ResponseHandler callback) {
        this.opusId = opusId;
        this.comment = comment;
        this.type = type;
        this.targetId = targetId;
        this.callback = new WeakReference<FxProtocolClient.ResponseHandler>(callback);

        handler = new RetryHandler(this);
    }

    /**
     * Runs once the outcome is final: it cancels any queued retry and releases the handler.
     */
    private void clearPendingRetry() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void sendReport() {
        if (protocol == null) {
            protocol = new SVReportCommentSuccessProtocol(AppContext.getContext());
        }

        retryCount++;
        protocol.reportComment(opusId, comment, type, targetId, new FxProtocolClient.ResponseHandler() {

            @Override
            public void onSuccess(String json) {
                clearPendingRetry();
                if (callback == null) {
                    return;
                }
                FxProtocolClient.ResponseHandler tmp = callback.get();
                if (tmp != null) {
                    tmp.onSuccess(json);
                }
            }

            @Override
            public void onNetworkError() {
                // Network errors take the same retry path as server failures.
                onFail(-1, "");
            }

            @Override
            public void onFail(Integer code, String json) {
                if (retryCount >= 3) {
                    clearPendingRetry();
                    if (callback == null) {
                        return;
                    }
                    FxProtocolClient.ResponseHandler tmp = callback.get();
                    if (tmp != null) {
                        // The server's code and body are not passed on; the caller always receives
                        // -1 and an empty string.
                        tmp.onFail(-1, "");
                    }
                } else {
                    // Removing first keeps at most one retry message queued.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            }

        });
    }

    private static class RetryHandler extends Handler {
        /**
         * Held weakly so a pending delayed message does not keep the retry object alive; if it has
         * been collected, the message is ignored.
         */
        WeakReference<CommentReportRetry> mPresenter;

        public RetryHandler(CommentReportRetry presenter) {
            super();
            mPresenter = new WeakReference<CommentReportRetry>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CommentReportRetry presenter = mPresenter.get();
            if (presenter == null) {
                return;
            }
            if (msg.what == 1) {
                presenter.sendReport();
            }
        }
    }
}
