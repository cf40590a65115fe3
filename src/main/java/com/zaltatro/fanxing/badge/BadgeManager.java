/*
 * Tracks which badge keys are shown and posts a BadgeEvent on the EventBus each time a key is
 * added or removed. While active, a main-looper RefreshHandler reruns scheduleRefresh every 30
 * seconds. Each run asks FocusHasNewProtocol about new followed videos, which can raise the
 * "sv_focus" and "update_sv_main_rect" badges. onStart, onResume and refreshIfLoggedIn turn the
 * loop on, and onPause and onStop turn it off. The "message_center" badge follows login state and
 * DKMessageCenterHelper's pending-sync flag.
 */
package com.zaltatro.fanxing.badge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.fanxing.badge.event.BadgeEvent;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.modul.me.message.MessageCache;
import com.zaltatro.fanxing.shortvideo.protocol.FocusHasNewProtocol;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideoapp.module.msgcenter.helper.DKMessageCenterHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * 角标管理器
 */
public class BadgeManager {
    //需要显示角标的类型
    private HashSet<String> keys = new HashSet<>();
    /**
     * Set by onPause and cleared by onResume; while it is true, updateHint changes nothing.
     */
    private boolean paused = false;
    private boolean active = false;
    private boolean msgCenterEnabled = true;

    private FocusHasNewProtocol fetcher;
    private RefreshHandler handler;
    /**
     * Holds the count from the first positive poll until resetCount sets it back to 0. Later polls
     * show the rect badge only when their count exceeds it.
     */
    private int newCount = 0;

    /**
     * The holder class builds the single instance on the first call to getInstance.
     */
    private static class Holder {
        private static final BadgeManager INSTANCE = new BadgeManager();
    }
    private BadgeManager() {}
    public static BadgeManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Events fire only on a real change, so repeated show or hide calls post nothing.
     */
    public void show(String key) {
        if (!keys.contains(key)) {
            keys.add(key);
            EventBus.getDefault().post(new BadgeEvent(key));
        }
    }

    public void hide(String key) {
        if (keys.contains(key)) {
            keys.remove(key);
            EventBus.getDefault().post(new BadgeEvent(key));
        }
    }

    /**
     * 重置关注新视频数量
     */
    public void resetCount() {
        newCount = 0;
    }

    public boolean isShown(String key) {
        return keys.contains(key);
    }

    /**
     * Each call replaces any pending tick with a new one 30 seconds out. handleMessage calls back
     * here, which keeps the loop going until active turns false.
     */
    private void scheduleRefresh(Context context) {
        if (!active) {
            return;
        }
        if (handler == null) {
            handler = new RefreshHandler(this);
        }

        if (handler.hasMessages(RefreshHandler.HANDLE_TIME)) {
            handler.removeMessages(RefreshHandler.HANDLE_TIME);
        }

        handler.sendEmptyMessageDelayed(RefreshHandler.HANDLE_TIME, 30000);

        // Polls only while at least one of the two focus badges is still hidden.
        if (!isShown("sv_focus") || !isShown("update_sv_main_rect")) {
            fetchNewCount(context);
        }
    }

    /** 请求关注的新视频数量 */
    private void fetchNewCount(Context context) {
        if (fetcher == null) {
            fetcher = new FocusHasNewProtocol(context);
        }

        fetcher.requestHasNew(new FxProtocolClient.ResponseHandler() {
            @Override
            public void onSuccess(String json) {
                boolean hasNew = false;

                int tempCount = 0;

                // An empty reply or malformed JSON leaves count at 0 and hasNew false, so no badge
                // changes.
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        tempCount = jsonObject.optInt("count", 0);
                        hasNew = jsonObject.optBoolean("hasNew", false) && (tempCount > 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // Example: with newCount 0 and {"hasNew":true,"count":3}, both badges show and
                // newCount becomes 3. A later reply with count 3 adds no rect badge, while count 5
                // does.
                if (hasNew) {
                    show("sv_focus");
                    //新视频数量大于上一次则更新主界面底部矩形条角标
                    if (tempCount > newCount) {
                        show("update_sv_main_rect");
                    }
                }

                //初始化设置数量
                if (newCount <= 0) {
                    newCount = tempCount;
                }

            }

            @Override
            public void onFail(Integer code, String errorMessage) {
            }

            @Override
            public void onNetworkError() {
                // Network errors are treated as failures and leave the badges unchanged.
                onFail(-1, "");
            }
        });
    }

    public void onResume(Context context) {
        final Context appContext = context.getApplicationContext();
        paused = false;
        // Unlike onStart, this starts the loop only for a logged-in user and only when it is not
        // already running.
        if (UserInfoManager.isLogin() && (!active)) {
            active = true;
            scheduleRefresh(appContext);
        }

        updateMessageCenter(true);
    }

    public void onPause(Context context) {
        if (handler != null) {
            handler.removeMessages(RefreshHandler.HANDLE_TIME);
        }
        // The handler is dropped, so the next scheduleRefresh builds a fresh one.
        handler = null;
        active = false;
        paused = true;
    }

    public void updateHint(int oldCount, int newCount) {
        if (paused) {
            return;
        }

        if (newCount > oldCount) {
            show("update");
        } else {
            hide("update");
        }
    }

    public void onStart(Context context) {
        active = true;
        scheduleRefresh(context);

        updateMessageCenter(true);
    }

    /**
     * Hides both focus badges and the message badge, halts the loop and clears MessageCache; the
     * handler is kept for reuse.
     */
    public void onStop(Context context) {
        updateMessageCenter(false);
        hide("sv_focus");
        hide("update_sv_main_rect");
        active = false;
        if (handler != null) {
            handler.removeMessages(RefreshHandler.HANDLE_TIME);
        }

        MessageCache.getInstance().clear();
    }

    public void dismissFocus() {
        dismissFocusIf(true);
    }

    public void dismissFocusIf(boolean hasNew) {
        if (hasNew) {
            hide("sv_focus");
        }
    }

    public void refreshIfLoggedIn() {
        if (!UserInfoManager.isLogin()) {
            return;
        }
        active = true;
        scheduleRefresh(AppContext.getContext());
    }

    public void setMessageCenterEnabled(boolean enabled) {
        msgCenterEnabled = enabled;
        updateMessageCenter(enabled);
    }

    public void updateMessageCenter(boolean activeState) {
        if (activeState && msgCenterEnabled) {
            if (UserInfoManager.isLogin() && DKMessageCenterHelper.isPendingSync()) {
                show("message_center");
            } else {
                hide("message_center");
            }
        } else {
            // When the state is off or the center is disabled, the pending-sync flag is cleared
            // too. Showing the badge again then needs a new pending sync.
            DKMessageCenterHelper.setPendingSync(false);
            hide("message_center");
        }
    }

    static class RefreshHandler extends Handler {

        static final int HANDLE_TIME = 1002;

        /**
         * Held weakly; if the manager has been collected, the tick is ignored and the loop ends.
         */
        private WeakReference<BadgeManager> owner;

        RefreshHandler(BadgeManager owner) {
            super(Looper.getMainLooper());
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            BadgeManager manager = owner.get();
            if (manager == null) {
                return;
            }

            if (msg.what == HANDLE_TIME) {
                manager.scheduleRefresh(AppContext.getContext());
            }

        }
    }
}
