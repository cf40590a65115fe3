/*
 * Shows incoming chat messages as a run of popups at the top of the current activity, or holds
 * them until an activity can host them. showChatPopups either parks the batch in pendingChats for
 * a later showPending call, or filters it, reverses it and posts a ChatPopupLayer under id 293 to
 * that activity's LayerManager. When shown, the layer displays one popup per chat: after 200 ms
 * the handler moves to the next chat, each new popup closes the earlier ones, and the last closes
 * itself after 8 s. The layer finishes once every popup has been dismissed, or when dismissPopups
 * finds it in the per-activity map.
 */
package com.zaltatro.moe.news.popup;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.zaltatro.fanxing.core.common.utils.KeyboardUtils;
import com.zaltatro.moe.R;
import com.zaltatro.moe.analytics.UserTracker;
import com.zaltatro.moe.base.AppNavigator;
import com.zaltatro.moe.common.helper.PopupDismissListener;
import com.zaltatro.moe.common.layer.Layer;
import com.zaltatro.moe.common.layer.LayerManager;
import com.zaltatro.moe.common.layer.LayerRequest;
import com.zaltatro.moe.common.layer.Provider;
import com.zaltatro.moe.common.layer.Providers;
import com.zaltatro.moe.me.ui.UserLevelUpActivity;
import com.zaltatro.moe.news.entity.ListChatEntity;
import com.zaltatro.moe.news.ui.ChatDetailActivity;
import com.zaltatro.moe.news.ui.NewMessagesPopupWindow;
import com.zaltatro.moe.splash.EntryActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.WeakHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ChatPopupManager {
    /**
     * Weak keys let a finished activity be garbage-collected even while its entry remains. Created
     * lazily by getPopupMap.
     */
    private static WeakHashMap<Activity, Layer> popupsByActivity;
    /**
     * Holds a single waiting batch; a later batch that cannot be shown replaces it rather than
     * joining it.
     */
    private static List<ListChatEntity> pendingChats;

    private static WeakHashMap<Activity, Layer> getPopupMap() {
        if (popupsByActivity == null) {
            popupsByActivity = new WeakHashMap<>();
        }
        return popupsByActivity;
    }

    public static void showPending(Activity activity) {
        // The field is cleared before showing so one batch is not shown twice. If the activity
        // still cannot host it, showChatPopups parks it again.
        List<ListChatEntity> pending = pendingChats;
        if (pending == null) return;
        pendingChats = null;
        showChatPopups(activity, pending);
    }

    public static void showChatPopups(final Activity activity, List<ListChatEntity> chats) {
        if (chats == null || chats.isEmpty()) return;
        // A missing, destroyed or finishing activity, the splash entry screen or the level-up
        // screen does not host popups, so the batch waits for showPending.
        if (activity == null || activity.isDestroyed() || activity.isFinishing() || activity instanceof EntryActivity || activity instanceof UserLevelUpActivity) {
            pendingChats = chats;
            return;
        }

        //根据用户id过滤
        if (activity instanceof ChatDetailActivity) {
            // Drops chats from the user whose conversation is open. The friend id is compared as a
            // string against the activity's id string. Filtering can leave the list empty, and the
            // layer then finishes at once in showChat(0).
            String userId = ((ChatDetailActivity) activity).getChatUserIdString();
            List<ListChatEntity> newChats = new ArrayList<>(chats.size());
            for (ListChatEntity chat : chats) {
                if (!TextUtils.equals(userId, String.valueOf(chat.getFriend_id()))) {
                    newChats.add(chat);
                }
            }
            chats = newChats;
        }

        View decorView = null;
        if (activity.getWindow() != null) {
            decorView = activity.getWindow().getDecorView();
        }
        // Without a decor view the batch is discarded, not parked.
        if (decorView == null) return;
        //倒序显示
        Collections.reverse(chats);
        // 293 is the layer id of the chat popups
        final ChatPopupLayer layer = new ChatPopupLayer(293, Providers.of(activity), chats);
        // The reversal above happens in place, on the caller's list unless the filter made a copy.
        // The layer is added from a posted runnable on the UI thread, and removeById(293) runs
        // first so the new batch takes the place of one already registered under that id.
        decorView.post(new Runnable() {
            @Override
            public void run() {
                LayerManager.get(activity).removeById(293);
                LayerManager.get(activity).add(layer);
            }
        });
    }

    public static void dismissPopups(Activity activity) {
        if (activity == null) return;
        // Removing the entry lets a dismissed layer be collected. dismiss stops timers, closes
        // popups and finishes the layer.
        Layer layer = popupsByActivity != null ? popupsByActivity.remove(activity) : null;
        if (layer != null) layer.dismiss();
    }

    private static class ChatPopupLayer extends LayerRequest<Activity> implements PopupWindow.OnDismissListener {
        /**
         * Bound to the main looper, so stepping and dismissal run on the UI thread. Message 1
         * advances to the next chat, and message 2 dismisses the popup carried in obj.
         */
        private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == 1) {
                    showChat(currentIndex + 1);
                    return true;
                } else if (msg.what == 2) {
                    PopupWindow popupWindow = (PopupWindow) msg.obj;
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        private Activity activity;
        private View decorView;

        private boolean dismissed;
        private final List<ListChatEntity> chats;
        /**
         * Starts at -1 before the first popup; message 1 shows currentIndex + 1.
         */
        private int currentIndex = -1;
        /**
         * Counts popups closed through onDismiss; reaching chats.size() finishes the layer.
         */
        private int dismissedCount;
        /**
         * Popups still open, oldest first, so showChat can close them once a newer one is up.
         */
        private Queue<PopupWindow> shownPopups = new LinkedList<>();

        public ChatPopupLayer(int priority, Provider<Activity> host, List<ListChatEntity> chats) {
            super(priority, host);
            // Copied so later changes to the caller's list do not affect the sequence; null
            // becomes an empty list.
            this.chats = chats == null ? Collections.<ListChatEntity>emptyList() : new ArrayList<>(chats);
        }

        @Override
        protected void onShow(Activity activity) {
            // Registered before the state check so dismissPopups can still find the layer even
            // when it finishes immediately.
            ChatPopupManager.getPopupMap().put(activity, this);
            if (activity.isDestroyed() || activity.isFinishing() || activity.getWindow() == null) {
                notifyFinished();
                return;
            }
            this.activity = activity;
            this.decorView = activity.getWindow().getDecorView();
            // An open soft keyboard is hidden before the first popup appears.
            if (KeyboardUtils.isKeyboardShowing(activity)) {
                KeyboardUtils.hideKeyboard(activity, 100L);
            }
            showChat(0);
        }

        private void scheduleNext() {
            Message msg = Message.obtain(handler, 1);
            handler.sendMessageDelayed(msg, 200);
        }

        private void scheduleDismiss(PopupWindow popupWindow) {
            Message msg = Message.obtain(handler, 2, popupWindow);
            handler.sendMessageDelayed(msg, 8000);
        }

        private void showChat(int index) {
            if (index < 0) {
                notifyFinished();
                return;
            }
            int size = chats.size();
            if (index >= size) {
                notifyFinished();
                return;
            }
            currentIndex = index;

            final Activity context = activity;
            final ListChatEntity chat = chats.get(index);
            final NewMessagesPopupWindow popup = new NewMessagesPopupWindow(context);
            popup.bind(chat);
            //进入聊天界面点击
            popup.setDismissAction(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    popup.dismiss();
                    AppNavigator.openChatDetail(context, chat.getFriend_info());
                    //埋点
                    UserTracker.reportUserIvarClickTwo(String.valueOf(chat.getFriend_id()));
                    return null;
                }
            });
            popup.setDismissListener(new PopupDismissListener(popup));
            // Decrementing size turns the check into a test for the last index. Example: with 3
            // chats, indices 0 and 1 get the no-exit style and schedule the next popup after 200
            // ms, while index 2 gets the exit animation and is dismissed 8000 ms later.
            if (index == --size) {
                popup.setAnimationStyle(R.style.TopPopupAnimation);
                scheduleDismiss(popup);
            } else {
                popup.setAnimationStyle(R.style.TopPopupAnimation_NoExit);
                scheduleNext();
            }
            // Every popup reports its dismissal to onDismiss, including ones closed by dismissAll
            // and by message 2.
            popup.setOnDismissListener(this);
            popup.showAtLocation(decorView, Gravity.TOP, 0, 0);
            //埋点
            UserTracker.reportUserIvarExposure(String.valueOf(chat.getFriend_id()));
            // The new popup is shown before the earlier ones close and is added to the queue only
            // afterwards, so dismissAll never closes it.
            if (index > 0) {
                // close all of previous popups.
                dismissAll();
            }
            shownPopups.offer(popup);
        }

        /**
         * Empties the queue while closing, so a popup is dismissed here at most once.
         */
        private void dismissAll() {
            PopupWindow popupWindow;
            while ((popupWindow = shownPopups.poll()) != null) {
                popupWindow.dismiss();
            }
        }

        @Override
        public void onDismiss() {
            dismissedCount++;
            // Example: with 3 chats, the third dismissal finishes the layer, whichever path closed
            // it.
            if (dismissedCount >= chats.size()) {
                notifyFinished();
            }
        }

        @Override
        public void dismiss() {
            // Drops pending advance and auto-dismiss messages so no new popup appears after the
            // layer ends.
            handler.removeCallbacksAndMessages(null);
            dismissAll();
            notifyFinished();
        }

        @Override
        protected void notifyFinished() {
            // onDismiss, showChat and dismiss can all reach here. The flag lets the parent's
            // notifyFinished run once.
            if (dismissed) return;
            // Set before calling the parent, so a re-entrant call during super.notifyFinished
            // returns early.
            dismissed = true;
            super.notifyFinished();
        }
    }
}
