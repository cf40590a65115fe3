/*
 * Shares a WeiboMultiMessage through the Weibo SDK and reports the outcome as a toast plus a
 * ShareEvent on the EventBus. The SDK is installed in the constructor, and a WbShareHandler is
 * created and registered on the first share. When the activity is a BaseActivity, an
 * IntentListener attached to it passes the result intent to doResultIntent. That listener is
 * removed again once success, cancel or failure arrives.
 */
package com.zaltatro.fanxing.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.zaltatro.fanxing.core.common.base.BaseActivity;
import com.zaltatro.fanxing.core.common.share.ShareEvent;
import com.zaltatro.fanxing.core.common.utils.ToastUtils;
import com.zaltatro.shortvideo.common.base.IntentListener;
import com.zaltatro.shortvideoapp.R;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import de.greenrobot.event.EventBus;

public class WeiboShare {

    private Activity    activity;
    private Handler     handler;
    private AuthInfo    authInfo;
    private WbShareHandler shareHandler;
    /**
     * Listener for the latest share; it is replaced on each share and removed after its result.
     */
    IntentListener intentListener;

    public WeiboShare(Activity activity) {
        this.activity = activity;
        if (authInfo == null) {
            authInfo = new AuthInfo(this.activity, "YOUR_WEIBO_APP_KEY", "http://app.example",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog");
        }
        // Runs once per instance, before any share can be sent.
        WbSdk.install(this.activity, authInfo);
    }

    /**
     * Null unless the activity is a BaseActivity. In that case no result listener is attached,
     * though the message is still sent.
     */
    private BaseActivity currentActivity() {
        if (activity != null && activity instanceof BaseActivity) {
            return (BaseActivity)activity;
        } else {
            return null;
        }
    }

    /**
     * A single handler bound to the activity's main looper is created lazily and then reused.
     */
    private Handler getHandler(BaseActivity activity) {
        if (activity != null) {
            if (handler == null) {
                handler = new Handler(activity.getMainLooper());
            }
            return handler;
        }
        return null;
    }

    private void removeListener(final IntentListener listener) {
        if (currentActivity() != null) {
            Handler h = getHandler(currentActivity());
            if (h != null) {
                if (listener != null) {
                    // Removal is posted, so it runs on a later main-loop turn rather than inside
                    // the callback that asked for it. A null listener posts nothing.
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            currentActivity().removeIntentListener(listener);
                        }
                    });
                }
            }
        }
    }

    public void share(WeiboMultiMessage message) {
        // Without the Weibo app, the share stops after a toast and a ShareEvent with code 3 and no
        // message.
        if (!WbSdk.isWbInstall(activity)) {
            ToastUtils.showToast(
                activity,
                activity.getString(R.string.fx_share_thirdshare_sina_error_not_installed));
            EventBus.getDefault().post(new ShareEvent(3, null));
            return;
        }
        if (shareHandler == null) {
            shareHandler = new WbShareHandler(activity);
            shareHandler.registerApp();
        }
        if (currentActivity() != null) {
            // The previous share's listener is removed before the new one is added, so results are
            // not handled twice.
            removeListener(intentListener);
            intentListener = new IntentListener() {
                @Override
                public void onIntent(Intent intent) {
                    // The SDK reads the result intent and calls one of the three methods below.
                    shareHandler.doResultIntent(intent, new WbShareCallback() {
                        @Override
                        public void onWbShareSuccess() {
                            ToastUtils.showToast(activity, R.string.fx_share_success);
                            // Success posts ShareEvent(0, 5, null), cancel posts ShareEvent(2) and
                            // failure posts ShareEvent(1), each after its toast.
                            EventBus.getDefault().post(new ShareEvent(0, 5, null));
                            removeListener(intentListener);
                        }

                        @Override
                        public void onWbShareCancel() {
                            ToastUtils.showToast(activity, R.string.fx_share_cancel);
                            EventBus.getDefault().post(new ShareEvent(2));
                            removeListener(intentListener);
                        }

                        @Override
                        public void onWbShareFail() {
                            ToastUtils.showToast(activity, R.string.fx_share_fail);
                            EventBus.getDefault().post(new ShareEvent(1));
                            removeListener(intentListener);
                        }
                    });
                }
            };
            currentActivity().addIntentListener(intentListener);
        }
        shareHandler.shareMessage(message, false);
    }

}
