/*
 * Record-entry settings from the server that replace the base ConfigHelper values once loaded.
 * loadFromServer sends a RecordEntryRequest carrying the device model and app version; the reply
 * is stored and marked loaded. The getters read keys from it and fall back to the base class while
 * nothing is loaded. Both success and failure clear the loading flag before calling back.
 */
package com.zaltatro.fanxing.shortvideo.controller.entrance;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.shortvideo.controller.entrance.request.RecordEntryRequest;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordController;
import com.zaltatro.shortvideo.common.helper.ConfigHelper;

import org.json.JSONObject;

public class RecordEntryConfig extends ConfigHelper {

    private boolean loaded = false;
    private boolean loading = false;
    /**
     * Null until a reply arrives, and again after reset.
     */
    private JSONObject json = null;

    @Override
    public boolean getBoolean(String mKey, boolean defaultValue) {
        // Copied to a local so a concurrent reset cannot null it between the check and the use.
        JSONObject json = this.json;
        if (json != null) {
            return json.optBoolean(mKey, defaultValue);
        }
        return super.getBoolean(mKey, defaultValue);
    }

    @Override
    public int getInt(String mKey, int defaultValue) {
        JSONObject json = this.json;
        if (json != null) {
            return json.optInt(mKey, defaultValue);
        }
        return super.getInt(mKey, defaultValue);
    }

    @Override
    public String getStringOrDefault(String mKey, String defaultValue) {
        JSONObject json = this.json;
        if (json != null) {
            return json.optString(mKey, defaultValue);
        }
        return super.getStringOrDefault(mKey, defaultValue);
    }

    /**
     * 是否开启入口
     */
    public boolean isEnabled() {
        // Defaults to true, so the entrance stays enabled when the key is absent from the reply.
        return getBoolean("enable", true);
    }

    public boolean isEnableWhitelist() {
        return getBoolean("enableWhitelist", false);
    }

    public boolean isSelectRecordTime() {
        return getBoolean("selectRecordTime", false);
    }

    /**
     * Both model list flags are read straight from the reply and default to false; this class does
     * no model matching itself.
     */
    public boolean isInModelBlacklist() {
        return getBoolean("inModelBlacklist", false);
    }

    public boolean isInModelWhitelist() {
        return getBoolean("inModelWhitelist", false);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void reset() {
        // loading is left alone, so a reply already in flight can still fill json again.
        json = null;
        loaded = false;
    }

    public void loadFromServer(Context context, final RecordController.AuthCallback callback) {
        // Without a callback, a second call is ignored while one is loading. With a callback, a
        // new request always goes out so that callback is completed.
        if (this.loading && callback == null) {
            return;
        }
        this.loading = true;
        new RecordEntryRequest(context).sendRequest(new FxProtocolClient.JsonObjectHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                try {
                    RecordEntryConfig.this.json = json;
                    RecordEntryConfig.this.loaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared before the callback, so a caller that reloads from onComplete is not
                // turned away.
                RecordEntryConfig.this.loading = false;
                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onNetworkError() {
                onFail(Integer.valueOf(-1), "");
            }

            @Override
            public void onFail(Integer statsuCode, String errorMessage) {
                // On failure, the earlier reply, if any, is kept.
                RecordEntryConfig.this.loading = false;
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

}
