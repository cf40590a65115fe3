/*
 * Receives the asynchronous results that the heytap PushManager reports for calls made with this
 * adapter, mirrors successful outcomes into OppoPushPrefs, and logs each result when logging was
 * enabled at construction. A response code of 0 means success everywhere; other codes only reach
 * the log and, for registration, the listener. After a successful registration the ID goes back to
 * PushManager, is persisted, and is announced to the app through a broadcast limited to its own
 * package. The tag and alias query callbacks reuse the set handlers, so reported values are stored
 * the same way.
 */
package com.zaltatro.cx.common.pushmessage.oppopush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.heytap.mcssdk.PushManager;
import com.heytap.mcssdk.callback.PushAdapter;
import com.heytap.mcssdk.mode.SubscribeResult;
import com.zaltatro.cx.common.pushmessage.core.PushListener;

import java.util.List;

class OppoPushCallback extends PushAdapter {
    private Context context;
    private boolean logEnabled = false;
    /**
     * Stays null until setListener is called; until then registration results are only logged and
     * stored.
     */
    private PushListener listener;

    OppoPushCallback(Context con, boolean logEnabled) {
        context = con;
        this.logEnabled = logEnabled;
    }

    public void setListener(PushListener l) {
        listener = l;
    }

    @Override
    public void onRegister(int responseCode, String registerId) {
        if (null != this.listener) {
            // Runs before any success handling, so the listener hears failures too; the raw code
            // is passed along, e.g. a code of 0 gives (true, 0).
            listener.onInitResult(0 == responseCode, responseCode);
        }
        if (0 == responseCode) {
            PushManager.getInstance().setRegisterID(registerId);
            // Without a context the ID still reaches PushManager but is neither persisted nor
            // broadcast.
            if (null != context) {
                OppoPushPrefs.saveRegisterId(context, registerId);
                // The action is the package name, an underscore, then a fixed suffix; setPackage
                // below keeps the broadcast inside this app.
                String action = String.format("%s_%s", context.getPackageName(), "KUGOU_CX_PUSH_ACTION_MESSAGE_RECEIVED");
                Intent intent = new Intent(action);
                intent.setPackage(context.getPackageName());
                intent.putExtra("KUGOU_CX_PUSH_REGISTER_ID", registerId);
                // VivoPushMsgReceiver sends the same action and extras with a different type
                // value, so receivers can tell the channels apart by it.
                intent.putExtra("KUGOU_CX_PUSH_REGISTER_TYPE", 104);
                context.sendBroadcast(intent);
            }
        }
        if (logEnabled) {
            Log.d("OppoPushManager", "ErrorCode:" + responseCode + "  onRegister:" + registerId);
        }
    }

    @Override
    public void onUnRegister(int responseCode) {
        if (0 == responseCode && null != context) {
            // Wipes the whole preference file, dropping the register ID, the alias and every
            // stored tag at once.
            OppoPushPrefs.clearAll(context);
        }
        if (logEnabled) {
            Log.d("OppoPushManager", "ErrorCode:" + responseCode + "  onUnRegister:" + responseCode);
        }
    }

    @Override
    public void onSetUserAccounts(int responseCode, List<SubscribeResult> list) {
        if (logEnabled) {
            Log.d("OppoPushManager", "ErrorCode:" + responseCode + "  onSetUserAccounts:" + list.toString());
        }
    }

    @Override
    public void onUnsetUserAccounts(int responseCode, List<SubscribeResult> list) {
        if (logEnabled) {
            Log.d("OppoPushManager", "ErrorCode:" + responseCode + "  onUnsetUserAccounts:" + list.toString());
        }
    }

    @Override
    public void onGetUserAccounts(int responseCode, List<SubscribeResult> list) {
        if (logEnabled) {
            Log.d("OppoPushManager", "ErrorCode:" + responseCode + "  onGetUserAccounts:" + list.toString());
        }
    }

    @Override
    public void onSetAliases(int responseCode, List<SubscribeResult> list) {
        if (0 == responseCode && null != context && null != list && list.size() > 0) {
            // Only the first result is stored, since the prefs hold a single alias; empty content
            // leaves the previous alias in place.
            String content = list.get(0).getContent();
            if (!TextUtils.isEmpty(content)) {
                OppoPushPrefs.setAlias(context, content);
            }
        }
        if (logEnabled) {
            Log.d("OppoPushManager", "ErrorCode:" + responseCode + "  onSetAliases:" + list);
        }
    }

    @Override
    public void onUnsetAliases(int responseCode, List<SubscribeResult> list) {
        if (0 == responseCode && null != context) {
            // Removes the stored alias whatever aliases the list names.
            OppoPushPrefs.removeAlias(context);
        }
        if (logEnabled) {
            Log.d("OppoPushManager", "ErrorCode:" + responseCode + "  onUnsetAliases:" + list);
        }
    }

    @Override
    public void onSetTags(int responseCode, List<SubscribeResult> list) {
        if (0 == responseCode && null != context && null != list && list.size() > 0) {
            // Each non-empty content becomes its own tags_ key; null entries and empty contents
            // are skipped, e.g. [news, null, sports] stores two tags.
            for (SubscribeResult result : list) {
                if (null != result && !TextUtils.isEmpty(result.getContent())) {
                    OppoPushPrefs.addTag(context, result.getContent());
                }
            }
        }
        if (logEnabled) {
            Log.d("OppoPushManager", "ErrorCode:" + responseCode + "  onSetTags:" + list.toString());
        }
    }

    @Override
    public void onUnsetTags(int responseCode, List<SubscribeResult> list) {
        if (0 == responseCode && null != context && null != list && list.size() > 0) {
            for (SubscribeResult result : list) {
                if (null != result && !TextUtils.isEmpty(result.getContent())) {
                    OppoPushPrefs.removeTag(context, result.getContent());
                }
            }
        }
        if (logEnabled) {
            Log.d("OppoPushManager", "ErrorCode:" + responseCode + "  onUnsetTags:" + list.toString());
        }
    }

    @Override
    public void onGetTags(int responseCode, List<SubscribeResult> list) {
        if (logEnabled) {
            Log.d("OppoPushManager", "ErrorCode:" + responseCode + "  onGetTags:" + list.toString());
        }
        // Queried tags are persisted through the same path as newly set tags, so the success and
        // non-empty checks apply; with logging on, both methods write a line.
        onSetTags(responseCode, list);
    }

    @Override
    public void onGetAliases(int responseCode, List<SubscribeResult> list) {
        if (logEnabled) {
            Log.d("OppoPushManager", "ErrorCode:" + responseCode + "  onGetAliases:" + list);
        }
        // Same reuse for aliases: only the first reported alias is stored.
        onSetAliases(responseCode, list);
    }

    @Override
    public void onGetPushStatus(int responseCode, int status) {
        if (logEnabled) {
            Log.d("OppoPushManager", "ErrorCode:" + responseCode + "  onGetPushStatus:" + status);
        }
    }

    @Override
    public void onSetPushTime(int responseCode, String s) {
        if (logEnabled) {
            Log.d("OppoPushManager", "ErrorCode:" + responseCode + "  onSetPushTime:" + s);
        }
    }

    @Override
    public void onGetNotificationStatus(int responseCode, int status) {
        if (logEnabled) {
            Log.d("OppoPushManager", "ErrorCode:" + responseCode + "  onGetNotificationStatus:" + status);
        }
    }
}
