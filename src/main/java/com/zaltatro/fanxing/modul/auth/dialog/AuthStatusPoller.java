/*
 * Polls the real-name verification finish endpoint for one business number and turns the outcome
 * into one call on the callback, either success() or fail(true). PollHandler runs each query when
 * it receives message 1. A transport failure or a non-zero response code schedules message 1 again
 * one second later, until the attempt count passes five. A zero code ends the poll with the status
 * it carries. The handler holds the poller only weakly and drops messages once the activity is
 * detached or finishing, so detach() stops any further queries.
 */
package com.zaltatro.fanxing.modul.auth.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.protocol.realname.ZmyzFinishProtocol;

import java.lang.ref.WeakReference;

/**
 * 轮询规则：
 * 每秒轮询一次，最多轮询6次
 * 如果轮询不返回成功或者失败，并且没有超过轮询次数的，那么仍然算在轮询失败逻辑中
 * 如果轮询成功/失败，直接返回最终结果
 */
public class AuthStatusPoller {

    private AuthPollCallback callback;
    /**
     * Counts the queries sent so far and is never reset, so one retry budget covers the poller's
     * whole life.
     */
    private int pollCount;
    private String bizNo;
    private String bizType;
    private Handler handler;
    private Activity activity;

    public AuthStatusPoller(Activity activity, String bizNo, String bizType, AuthPollCallback callback) {
        this.callback = callback;
        this.bizNo = bizNo;
        this.bizType = bizType;
        this.activity = activity;
        handler = new PollHandler(this);
    }

    /*************************
     Private methods
     *************************/
    private void queryStatus() {
        // The count rises before the request, so the first query sees 1 and a sixth failed one
        // sees 6, which passes the limit of 5 and reports failure; a poller therefore makes at
        // most six queries.
        pollCount++;
        new ZmyzFinishProtocol(activity).noticeZmyzFinish(bizNo, new ZmyzFinishProtocol.ZmyzFinishCallback() {
            @Override
            public void onZmyzFinishFailure(Integer code, String msg, String status) {
                if (pollCount <= 5) {//继续轮询
                    // Clearing any queued message 1 first keeps at most one query scheduled, even
                    // if an earlier one is still waiting.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    notifyFailure(true);
                }
            }

            @Override
            public void onZmyzFinishResult(int code, String msg, String status) {
                if (code == 0) {//获取轮询结果
                    // The substring checks run in order, so a status containing "success" wins
                    // over every later keyword, and every other status ends in fail(true).
                    if (status.contains("success")) {
                        if (callback != null) {
                            callback.success();
                        }
                    } else if (status.contains("failed")) {//认证失败
                        notifyFailure(true);
                    } else if (status.contains("noPass")) {//认证未通过
                        notifyFailure(true);
                    } else if (status.contains("bizNoExpired")) {//订单过期
                        notifyFailure(true);
                        ToastUtils.showToast(activity, "bizNoExpired 过期");
                    } else if (status.contains("transactionError")) {//订单异常
                        notifyFailure(true);
                        ToastUtils.showToast(activity, "订单异常");
                    } else {//其他状态按失败处理
                        notifyFailure(true);
                    }
                } else {//轮询失败
                    if (pollCount <= 5) {//继续轮询
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        notifyFailure(true);
                    }

                }
            }
        });
    }

    private void notifyFailure(boolean stop) {
        if (callback != null) {
            callback.fail(stop);
        }
    }

    /*************************
     Public methods
     *************************/
    public void start() {

    }

    /**
     * With the activity set to null, PollHandler ignores later messages, including one that is
     * already delayed.
     */
    public void detach() {
        activity = null;
    }
    /*************************
     Classes and interfaces
     *************************/

    private static class PollHandler extends Handler {

        WeakReference<AuthStatusPoller> owner;

        public PollHandler(AuthStatusPoller poller) {
            owner = new WeakReference<>(poller);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AuthStatusPoller poller = owner.get();
            if (poller == null) {
                return;
            }
            // A missing or finishing activity ends polling silently, without calling either
            // callback method.
            if (poller.activity == null || poller.activity.isFinishing()) {
                return;
            }
            if (msg.what == 1) {
                poller.queryStatus();
            }
        }
    }

    public interface AuthPollCallback {
        void success();

        void fail(boolean stop);
    }
}
