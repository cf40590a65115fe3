/*
 * Publish-check settings from the server that replace the base ConfigHelper values once loaded.
 * loadFromServer sends a PublishCheckRequest; on success it stores the JSON reply and marks the
 * config loaded. Each getter then reads its key from that reply, and falls back to the base class
 * before loading or after reset. The is… helpers are the named keys that callers read.
 */
package com.zaltatro.fanxing.shortvideo.controller.entrance;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.shortvideo.controller.entrance.request.PublishCheckRequest;
import com.zaltatro.fanxing.shortvideo.controller.impl.RecordController;
import com.zaltatro.shortvideo.common.helper.ConfigHelper;

import org.json.JSONObject;

public class PublishCheckConfig extends ConfigHelper {

    private boolean loaded = false;
    private boolean loading = false;
    /**
     * Null until the first successful reply and again after reset; while it is null, every getter
     * defers to super.
     */
    private JSONObject json = null;

    @Override
    public boolean getBoolean(String mKey, boolean defaultValue) {
        // A local copy, so a reset between the null check and the read cannot cause a null
        // dereference.
        JSONObject json = this.json;
        if (json != null) {
            // A missing or non-boolean key returns the caller's default, not the base class value.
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

    public boolean isInWhitelist() {
        return getBoolean("inWhitelist", false);
    }

    public boolean isForbidden() {
        return getBoolean("forbidden", false);
    }

    public boolean isEnableRealAuth() {
        return getBoolean("enableRealAuth", false);
    }

    public boolean isEnableBindPhone() {
        // This key is read as a number, and only the value 1 counts as enabled; the default is 0.
        return getInt("enableBindPhone", 0) == 1;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Does not touch loading, so a request already in flight can still store its reply afterwards.
     */
    public void reset() {
        json = null;
        loaded = false;
    }

    public void loadFromServer(Context context, final RecordController.AuthCallback callback) {
        // A call with no callback is dropped while a request is in flight. A call with a callback
        // always sends its own request, so that callback is sure to run.
        if (this.loading && callback == null) {
            return;
        }
        this.loading = true;
        new PublishCheckRequest(context).sendRequest(new FxProtocolClient.JsonObjectHandler() {
            @Override
            public void onSuccess(JSONObject json) {
                PublishCheckConfig.this.loading = false;
                PublishCheckConfig.this.json = json;
                PublishCheckConfig.this.loaded = true;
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
                // Failure keeps any earlier reply and the loaded flag, and still completes the
                // callback so a waiting caller can move on.
                PublishCheckConfig.this.loading = false;
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }

}
