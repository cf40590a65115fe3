/*
 * Sends follow and unfollow requests for a user id and allows at most one request in flight per
 * id. follow and unfollow pass action 1 or 0 to sendFollowRequest, which checks login and the id,
 * records the id in the static pending set and fires the request. Every callback removes the id
 * again and shows a toast if the context still exists, and only success posts a LiveRoomEvent. The
 * set is created on first use and dropped when it becomes empty.
 */
package com.zaltatro.fanxing.modul.mobilelive.follow;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;

import com.zaltatro.fanxing.core.common.base.ActivityHelper;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.fanxing.core.modul.liveroom.event.LiveRoomEvent;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.account.FollowActionProtocol;
import com.zaltatro.shortvideoapp.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class FollowHelper {
    private static Set<Long> pendingFollowIds;

    /**
     * Called from all three callbacks; a null set means nothing is pending. Setting it back to
     * null when empty lets the next request start a fresh set.
     */
    private static void removePending(long kugouId) {
        if (pendingFollowIds == null) {
            return;
        }
        pendingFollowIds.remove(kugouId);
        if (pendingFollowIds.isEmpty()) {
            pendingFollowIds = null;
        }
    }

    public static void follow(Context context, long kugouId, boolean isVIP) {
        sendFollowRequest(context, kugouId, 1, isVIP);
    }

    public static void unfollow(Context context, long kugouId, boolean isVIP) {
        sendFollowRequest(context, kugouId, 0, isVIP);
    }

    /**
     * 发送关注或取消关注请求，type 为 1 表示关注，0 表示取消关注
     */
    public static void sendFollowRequest(Context context, long kugouId, int type, final boolean isStar) {
        // When not logged in, this opens the login screen and sends nothing.
        if (!UserInfoManager.isLogin()) {
            ActivityHelper.startLogin(context);
            return;
        }
        if (kugouId <= 0L) {//错误数据
            return;
        }
        // The pending check ignores the action, so while a follow for an id is in flight, an
        // unfollow for the same id is dropped silently, and the reverse also holds.
        if (pendingFollowIds == null) {
            pendingFollowIds = new HashSet<Long>(1);
        } else if (pendingFollowIds.contains(kugouId)) {
            return;
        }
        pendingFollowIds.add(kugouId);
        FollowActionProtocol registered = new FollowActionProtocol(context);
        // A weak reference keeps the pending request from holding the context. If the context has
        // been collected, the toasts are skipped, but pending cleanup and the event still happen.
        final WeakReference<Context> contextRef = new WeakReference<>(context);
        final long starKugouId = kugouId;
        final int action = type;
        registered.requestFollowAction(new Long(kugouId).longValue(), type,
                new FxProtocolClient.ResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        removePending(starKugouId);
                        Context activeCtx = contextRef.get();
                        if (action == 1) { //关注
                            if (activeCtx != null) {
                                // isStar only chooses which success text appears; the request and
                                // the event are the same either way.
                                if (isStar) {
                                    ToastUtils.showToast(activeCtx,
                                            activeCtx.getString(R.string.fx_mobile_live_follow_star_success),
                                            Gravity.CENTER);
                                } else {
                                    ToastUtils.showToast(activeCtx,
                                            activeCtx.getString(R.string.fx_mobile_live_follow_user_success),
                                            Gravity.CENTER);
                                }
                            }
                        } else { //取消关注
                            if (activeCtx != null) {
                                ToastUtils.showToast(activeCtx,
                                        activeCtx.getString(R.string.fx_mobile_live_unfollow_success),
                                        Gravity.CENTER);
                            }
                        }
                        // Posted for both follow and unfollow, carrying the action (1 or 0) and
                        // the id; the failure paths post nothing.
                        EventBus.getDefault().post(new LiveRoomEvent(action, starKugouId));
                    }

                    @Override
                    public void onNetworkError() {
                        removePending(starKugouId);
                        Context activeCtx = contextRef.get();
                        if (activeCtx != null) {
                            // The failure text is chosen by action, and a hint to check the
                            // network is appended to it.
                            ToastUtils.showToast(activeCtx,
                                    (action == 1 ? "关注失败" : "取消关注失败") + "，请检查网络连接", Gravity.CENTER);
                        }
                    }

                    @Override
                    public void onFail(Integer err, String msg) {
                        removePending(starKugouId);
                        Context activeCtx = contextRef.get();
                        if (action == 1) { //关注
                            if (activeCtx != null) {
                                // A non-empty server message is appended after a comma, while a
                                // null or empty one leaves only the base failure text.
                                ToastUtils.showToast(activeCtx,
                                        "关注失败" + (!TextUtils.isEmpty(msg) ? "，" + msg : ""), Gravity.CENTER);
                            }
                        } else {
                            if (activeCtx != null) {
                                ToastUtils.showToast(activeCtx,
                                        "取消关注失败" + (!TextUtils.isEmpty(msg) ? "，" + msg : ""), Gravity.CENTER);
                            }
                        }
                    }
                });
    }


}
