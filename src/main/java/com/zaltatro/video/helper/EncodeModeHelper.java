/*
 * Singleton that loads an encode-mode configuration as JSON through ConfigProtocol, caches the raw
 * response in shared preferences and answers typed lookups from it. Until a config has been
 * parsed, every lookup falls back to ConfigHelper. isHardwareEncodeMode reads the encodeMode key,
 * and setEnabled(false) forces it to return false.
 */
package com.zaltatro.video.helper;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.helper.ConfigHelper;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;
import com.zaltatro.fanxing.core.protocol.config.ConfigProtocol;

import org.json.JSONObject;

public class EncodeModeHelper extends ConfigHelper {

    private EncodeModeHelper() {
    }

    private static class SingletonHolder {
        private static final EncodeModeHelper instance = new EncodeModeHelper();
    }

    public static EncodeModeHelper getInstance() {
        return SingletonHolder.instance;
    }

    public static String TAG = "SvEncodeModeHelper";

    private boolean loaded = false;
    private boolean requesting = false;
    /**
     * Stays null until a response or the cached copy parses.
     */
    private JSONObject config = null;

    /**
     * 开关，默认为可用
     */
    public boolean enabled = true;

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        // optBoolean, optInt and optString return the default when a key is missing or cannot be
        // converted, so once a config is present no lookup reaches the superclass.
        return config != null ? config.optBoolean(key, defaultValue) : super.getBoolean(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return config != null ? config.optInt(key, defaultValue) : super.getInt(key, defaultValue);
    }

    @Override
    public String getStringOrDefault(String key, String defaultValue) {
        return config != null ? config.optString(key, defaultValue) : super.getStringOrDefault(key, defaultValue);
    }

    public void fetchConfig(Context context) {
        // Allows one request at a time. Failures, network errors and parse failures leave loaded
        // false, so a later call retries.
        if (requesting || loaded) {
            return;
        }
        requesting = true;
        ConfigProtocol request = new ConfigProtocol(context, 0);
        sendRequest(request);
    }

    private void sendRequest(ConfigProtocol request) {
        request.fetchConfig(false, new FxProtocolClient.ResponseHandler() {
            @Override
            public void onSuccess(String json) {
                // 解析json
                requesting = false;
                try {
                    config = new JSONObject(json);
                    // The body is cached only after it parses, and loaded is set last, so a body
                    // that fails to parse still allows a later retry.
                    SharedPreferencesUtil.put(AppContext.getContext(), "SvRecordEncodeMode", json);
                    loaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkError() {
                // A network error only clears requesting and, unlike onFail, does not read the
                // cached config.
                requesting = false;
            }

            @Override
            public void onFail(Integer statusCode, String errorMessage) {
                // 失败时读取缓存的配置
                requesting = false;
                try {
                    // A failed request falls back to the last cached body; if that fails to parse,
                    // the exception is caught and config keeps its previous value.
                    Object json = SharedPreferencesUtil.get(AppContext.getContext(), "SvRecordEncodeMode", "");
                    if (json instanceof String)
                        config = new JSONObject((String)json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /***
     * 是否硬编，开关关闭时返回false
     *
     * @return
     */
    public boolean isHardwareEncodeMode() {
        // An encodeMode of 2 means hardware encoding, and the default of 1 gives false. For
        // example, {"encodeMode":2} returns true unless setEnabled(false) was called.
        if (enabled)
            return getInt("encodeMode", 1) == 2;
        return false;
    }

    /**
     * 硬编开关，如果有异常应用传false，false后始终返回软编码
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
