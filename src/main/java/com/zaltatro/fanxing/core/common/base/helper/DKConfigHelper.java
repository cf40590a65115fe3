/*
 * Holds a second key-value configuration in the same way: a static JSON object loaded lazily from
 * encoded prefs, refreshed by requestConfig and read through typed getters under the class lock.
 * Every successful response replaces the data without a modify-time check. It then posts
 * ConfigLoadedEvent, is stored, and starts a load of the record prop icon when that URL is set.
 * Requests are limited to one per 5 minutes unless forced, and failures are retried up to four
 * times, one second apart. Key holds the config key names.
 */
package com.zaltatro.fanxing.core.common.base.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.config2.KvConfigProtocol;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.c.EmptyImageLoadingListener;
import com.zaltatro.shortvideo.common.utils.CodecUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class DKConfigHelper {
    public static String configKey;
    /** The h5 source of the last beat page opened from H5, handed on to the record session. */
    public static String h5Source;
    private static volatile boolean requesting = false;
    private static JSONObject configJson;
    /**
     * Failure counter shared by all requests of this class and kept apart from AppConfigHelper's.
     */
    private static int failCount;

    /**
     * Afterwards configJson is never null: stored data is used when it decodes and parses, and
     * otherwise it becomes an empty object.
     */
    private static void loadLocalConfig(Context context) {
        if (context != null) {
            SharedPreferences prefs = getPrefs(context);
            String data = prefs.getString("dk_app_config_data", null);
            if (!TextUtils.isEmpty(data)) {
                try {
                    String content = new String(CodecUtils.decode(data));
                    parseConfigJson(content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        synchronized (DKConfigHelper.class) {
            if (configJson == null) {
                configJson = new JSONObject();
            }
        }
    }

    /**
     * Both the stored data and the throttle timestamp live in this prefs file. The
     * last_request_time key has the same name as in AppConfigHelper, but the file is different, so
     * the two throttles are independent.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("dk_app_base_config", Context.MODE_PRIVATE);
    }

    /**
     * Empty or invalid JSON keeps the previous object.
     */
    private static void parseConfigJson(String json) {
        if (TextUtils.isEmpty(json))
            return;
        try {
            synchronized (DKConfigHelper.class) {
                configJson = new JSONObject(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void requestConfig(Context context, boolean forceRequest) {
        Context appContext = context.getApplicationContext();
        final SharedPreferences prefs = getPrefs(appContext);
        // Forced requests skip the in-flight check and the throttle.
        if (forceRequest == false) {
            if (requesting) { //避免重复请求
                return;
            }
            long lastRequestTime = prefs.getLong("last_request_time", 0);
            long time = System.currentTimeMillis() - lastRequestTime;
            LogUtil.debug("DKConfigHelper", "is request " + time);
            // Example: with 299,999 ms elapsed the call still returns, and at 300,000 ms it goes
            // ahead; a stored 0 always goes ahead.
            if (lastRequestTime != 0 && time < 300000) { //每5分钟才能重新请求一次
                return;
            }
        }
        requesting = true;

        final Context finalAppContext = appContext;
        new KvConfigProtocol(appContext).requestKvConfig(new FxProtocolClient.ResponseHandler() {

            @Override
            public void onSuccess(String json) {
                String content = json;
                LogUtil.debug("DKConfigHelper", content);
                //重置失败次数
                failCount = 0;
                //缓存最后请求时间
                prefs.edit().putLong("last_request_time", System.currentTimeMillis()).apply();
                try {
                    //解析返回数据
                    JSONObject jsonObject = new JSONObject(content);
                    //加载内存数据，能让内存立时获得最新配置
                    parseConfigJson(jsonObject.toString());
                    // Posted after the in-memory swap, so handlers read the new values, and before
                    // the data is stored.
                    EventBus.getDefault().post(new ConfigLoadedEvent());
                    //缓存数据
                    String encodedData = CodecUtils.encode(jsonObject.toString());
                    // Only the data is stored and no modify time is kept, so every success
                    // rewrites it.
                    prefs.edit().putString("dk_app_config_data", encodedData).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when parsing failed, and then reads the previous or empty config; an
                // empty URL skips the load. The listener overrides only call the base methods.
                final String prop_icon_url = DKConfigHelper.getString("record_prop_icon_url", "");
                if (!TextUtils.isEmpty(prop_icon_url)) {
                    AppContext.getImageLoader().loadImage(prop_icon_url, new EmptyImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, String failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                        }
                    });
                }
                requesting = false;
            }

            @Override
            public void onNetworkError() {
                requesting = false;
            }

            @Override
            public void onComplete() {
                requesting = false;
            }

            @Override
            public void onFail(Integer statusCode, String content) {
                requesting = false;
                // Retry cap: counts 0 through 3 retry and increment, so the fifth failure in a row
                // stops retrying; a success resets the count to 0.
                if (failCount > 3) {
                    return;
                }
                failCount++;
                // Retries after one second on the main looper with the same force flag. An
                // unforced retry still has to pass the throttle, which measures from the last
                // successful request.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestConfig(finalAppContext, forceRequest);
                    }
                }, 1000);
            }
        });
    }

    private static void ensureLoaded() {
        if (configJson == null) {
            loadLocalConfig(AppContext.getContext());
        }
    }

    /**
     * The getters return defaultValue when the key is absent or, for numbers and booleans, when
     * the stored value cannot be coerced.
     */
    public static String getString(String key, String defaultValue) {
        ensureLoaded();
        synchronized (DKConfigHelper.class) {
            return configJson.optString(key, defaultValue);
        }
    }

    public static int getInt(String key, int defaultValue) {
        ensureLoaded();
        synchronized (DKConfigHelper.class) {
            return configJson.optInt(key, defaultValue);
        }
    }

    public static double getDouble(String key, double defaultValue) {
        ensureLoaded();
        synchronized (DKConfigHelper.class) {
            return configJson.optDouble(key, defaultValue);
        }
    }

    public static long getLong(String key, long defaultValue) {
        ensureLoaded();
        synchronized (DKConfigHelper.class) {
            return configJson.optLong(key, defaultValue);
        }
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        ensureLoaded();
        synchronized (DKConfigHelper.class) {
            return configJson.optBoolean(key, defaultValue);
        }
    }

    public static class ConfigLoadedEvent {

    }

    /**
     * Annotation type used as a holder of String constants that name config keys for the getters.
     */
    public @interface Key {
        String privacy = "privacy";
        String MIME_TYPE = "def_mime_type";
        String share_channel = "share_channel";
        String share_mode_a_desc = "share_mode_a_desc";
        String share_mode_b_desc = "share_mode_b_desc";
        String sms_number = "sms_number";
        String sms_code_pattern = "sms_code_pattern";
        String sms_msg_pattern = "sms_msg_pattern";
        String enable_kg_quick_login = "enable_kg_quick_login";
        String enable_sms_read = "enable_sms_read";
        String falog_cu_internal = "falog_cu_internal";
        String FALOG_CONFIG_USERS = "falog_config_users";
        String FALOG_SAMPLE = "falog_sample";
        String is_so_log = "is_so_log";
        String use_new_chunk_strategy = "use_new_chunk_strategy";

        String video_save_photo_kadian = "video_save_photo_kadian";
        String video_save_photo_general = "video_save_photo_general";
    }
}
