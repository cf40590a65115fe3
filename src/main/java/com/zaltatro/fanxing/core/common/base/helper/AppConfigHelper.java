/*
 * Keeps the app's start configuration as one static JSON object that is loaded lazily from encoded
 * SharedPreferences data, refreshed from the network and read through typed getters. requestConfig
 * allows one request per 5 minutes unless forced. On success it does no further work when both the
 * modify time and the hashed request URL match the stored ones. Otherwise it normalizes the
 * service base URL, replaces the in-memory JSON, reapplies the video cloud URLs, posts
 * ConfigUpdatedEvent and stores the new data. configJson is swapped and read under the class lock.
 * A separate URL white list is parsed on first use from cached data or a built-in default.
 */
package com.zaltatro.fanxing.core.common.base.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.UrlConfig;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.config2.StartConfigProtocol;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.zaltatro.shortvideo.common.utils.CodecUtils;
import com.zaltatro.shortvideo.common.utils.ImageUrlUtils;
import com.zaltatro.shortvideo.common.utils.LogUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfigHelper {

    /**
     * volatile so the in-flight flag set by the caller is seen by the response callbacks, which
     * clear it.
     */
    private static volatile boolean requesting = false;
    private static JSONObject configJson;

    /**
     * Afterwards configJson is never null: stored data is used when it decodes and parses, and
     * otherwise it becomes an empty object.
     */
    private static void loadLocalConfig(Context context) {
        if (context != null) {
            SharedPreferences prefs = getAppPrefs(context);
            String data = prefs.getString("data", null);
            if (!TextUtils.isEmpty(data)) {
                try {
                    String content = new String(CodecUtils.decode(data));
                    parseConfigJson(content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        synchronized (AppConfigHelper.class) {
            if (configJson == null) {
                configJson = new JSONObject();
            }
        }
        // Video cloud URLs come from a separate prefs file and are written into the loaded JSON on
        // every load.
        applyVideoCloudUrls(context);
    }

    /**
     * Consecutive failure count shared by all requests; reset on success and checked by onFail to
     * cap retries.
     */
    private static int failCount;

    public static void requestConfig(Context context, boolean forceRequest) {
        Context appContext = context.getApplicationContext();
        final SharedPreferences prefs = getAppPrefs(appContext);
        // Forced requests bypass both the in-flight check and the 5-minute throttle.
        if (forceRequest == false) {
            if (requesting) { //避免重复请求
                return;
            }
            long lastRequestTime = prefs.getLong("last_request_time", 0);
            long time = System.currentTimeMillis() - lastRequestTime;
            // A stored time of 0 means no request has succeeded yet. Example: a last request at
            // 1,000,000 ms and a current time of 1,200,000 ms give 200,000, which is below
            // 300,000, so the call returns without a request.
            if (lastRequestTime != 0 && time < 300000) { //每5分钟才能重新请求一次
                return;
            }
        }
        requesting = true;

        final Context finalAppContext = appContext;
        final StartConfigProtocol protocol = new StartConfigProtocol(appContext);
        protocol.setBaseUrl(UrlConfig.getStartProtocolUrl());
        protocol.setSync(true);
        protocol.requestStartConfig(new FxProtocolClient.ResponseHandler() {

            @Override
            public void onSuccess(String json) {
                String content = json;
                LogUtil.debug("ConfigHelper", content);
                //重置失败次数
                failCount = 0;
                //缓存最后请求时间
                prefs.edit().putLong("last_request_time", System.currentTimeMillis()).apply();
                try {
                    //解析返回数据
                    JSONObject jsonObject = new JSONObject(content);
                    long modifyTime = prefs.getLong("last_modify_time", 0);
                    //与上次缓存的最后修改时间比较，看是否有变更
                    String lastRequestUrl = prefs.getString("request_url", "");
                    // getLong throws if modify_time is missing; the exception goes to the catch
                    // below and leaves the cached config untouched.
                    long newModifyTime = jsonObject.getLong("modify_time");
                    // Skips the update only when the modify time matches and the current base URL
                    // hashes to the stored value, so switching the start URL forces a reload even
                    // with the same modify time.
                    if (modifyTime == newModifyTime && CacheKeyUtils.md5(protocol.getBaseUrl()).equals(lastRequestUrl)) {
                        return;
                    }
                    //有修改，则重新处理配置内容
                    String serviceBaseUrl = jsonObject.getString("service_base_url");
                    // Example: a value ending in "/api" becomes "/api/mfx", while a value already
                    // ending in "/mfx" is kept as is.
                    if (!TextUtils.isEmpty(serviceBaseUrl) && !serviceBaseUrl.endsWith("/mfx")) {
                        jsonObject.put("service_base_url", serviceBaseUrl + "/mfx");
                    }

                    //加载内存数据，能让内存立时获得最新配置
                    parseConfigJson(jsonObject.toString());
                    // Must follow parseConfigJson, because parsing replaces configJson and the
                    // video URLs have to be added to the new object.
                    applyVideoCloudUrls(finalAppContext);
                    EventBus.getDefault().post(new ConfigUpdatedEvent());
                    //缓存数据
                    String encodedData = CodecUtils.encode(jsonObject.toString());
                    prefs.edit().putLong("last_modify_time", newModifyTime)
                            .putString("data", encodedData)
                            .putString("request_url", CacheKeyUtils.md5(protocol.getBaseUrl()))
                            .apply();
                    // If hot_fix_bugs is absent, the JSONException is caught and only logged, and
                    // the data has already been saved.
                    jsonObject.getString("hot_fix_bugs");
                } catch (Exception e) {
                    e.printStackTrace();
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
                // Retries are capped: counts 0 through 3 pass this check and are incremented, so
                // the fifth failure in a row stops retrying until a success resets the count.
                if (failCount > 3) {
                    return;
                }
                failCount++;
                // Retries after one second on the main looper with the same force flag. An
                // unforced retry still has to pass the 5-minute throttle, which measures from the
                // last successful request.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestConfig(finalAppContext, forceRequest);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Empty or invalid JSON leaves configJson unchanged. The image base URL is set from the same
     * parse and falls back to a default when pic_bss_base_url is absent.
     */
    private static void parseConfigJson(String json) {
        if (TextUtils.isEmpty(json))
            return;
        try {
            synchronized (AppConfigHelper.class) {
                configJson = new JSONObject(json);
                String imageUrl = configJson.optString("pic_bss_base_url", "http://img.example");
                ImageUrlUtils.setBaseUrl(imageUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void applyVideoCloudUrls(Context context) {
        if (context == null) {
            return;
        }
        // configJson is already non-null when this is called from loadLocalConfig, so the lazy
        // load does not run again here.
        ensureLoaded();
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("video_url_config", Context.MODE_PRIVATE);
        // Falls back to a built-in upload host when the video_url_config prefs have no override;
        // the upload and chunk URLs are built by appending paths to it.
        final String serviceUrl = prefs.getString("service_video_cloud_base_url", "http://upload.example:80");
        try {
            configJson.put("service_video_cloud_base_url", serviceUrl);
            configJson.put("service_video_cloud_upload_url", serviceUrl + "/video/stream");
            configJson.put("service_video_cloud_chunk_upload_url", serviceUrl + "/video/part");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static SharedPreferences getAppPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("app_url_config", Context.MODE_PRIVATE);
    }

    private static SharedPreferences getWhiteListPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("ack_white_list_config", Context.MODE_PRIVATE);
    }

    /**
     * Loads lazily on first use, using the application context from AppContext.
     */
    private static void ensureLoaded() {
        if (configJson == null) {
            loadLocalConfig(AppContext.getContext());
        }
    }

    public static String getString(String key, String defaultValue) {
        ensureLoaded();
        synchronized (AppConfigHelper.class) {
            // optString returns defaultValue when the key is absent.
            return configJson.optString(key, defaultValue);
        }
    }

    public static int getInt(String key, int defaultValue) {
        ensureLoaded();
        synchronized (AppConfigHelper.class) {
            return configJson.optInt(key, defaultValue);
        }
    }

    public static long getLong(String key, long defaultValue) {
        ensureLoaded();
        synchronized (AppConfigHelper.class) {
            return configJson.optLong(key, defaultValue);
        }
    }

    /**
     * CopyOnWriteArrayList lets isInWhiteList iterate while parseWhiteList clears and refills the
     * list.
     */
    private static List<String> whiteList = new CopyOnWriteArrayList<String>();

    private static void parseWhiteList(String json) {
        if (TextUtils.isEmpty(json))
            return;
        try {
            JSONObject j = new JSONObject(json);
            String plist = j.optString("plist");
            String[] items = plist.split(",");
            if (items.length > 0) {
                whiteList.clear();
                List<String> list = new ArrayList<String>(items.length);
                for (String item : items) {
                    // Entries are trimmed, so spaces after the commas do not affect matching.
                    list.add(item.trim());
                }
                whiteList.addAll(list);
                LogUtil.debug("ConfigHelper", whiteList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean isInWhiteList(String url) {
        if (TextUtils.isEmpty(url))
            return false;
        // Loads lazily: cached prefs data first, then the built-in default list, wrapped in the
        // same {"plist": ...} shape that parseWhiteList reads.
        if (whiteList.isEmpty()) { //如果是空的，就先尝试从缓存里加载一下
            SharedPreferences prefs = getWhiteListPrefs(AppContext.getContext());
            String content = null;
            String data = prefs.getString("data", null);
            if (!TextUtils.isEmpty(data)) {
                try {
                    // A decode failure leaves content null, so the default list is used.
                    content = new String(CodecUtils.decode(data));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (content == null) { //如果还是没有则取默认的
                String defaultList = "/gift/sendMoneyGift,/gift/sendStar,/gift/sendBigGift,/gift/sendStorageGift,/gift/sendAlbumGift,/gift/openLuckyBox,/gift/buyMount,/mps/mobileLive/sendGift,/mps/showLive/sendGiftstar,/logic/shake/getMyShakeLottery,/mps/finance/exchangeCoin,/mps/finance/beanSettlement,/kugoulive/gift/gifts,/kugoulive/giftstar/sendGiftStar,/room/buySpeeder,/user/openStarCard,/user/openVip";
                try {
                    content = new JSONObject().put("plist", defaultList).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            parseWhiteList(content);
        }
        if (!whiteList.isEmpty()) {
            for (String str : whiteList) {
                // Substring match: a URL passes if it contains any listed path anywhere in it.
                if (url.contains(str)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static class ConfigFailedEvent {

    }

    /**
     * Posted after a changed config has been applied in memory.
     */
    public static class ConfigUpdatedEvent {

    }
}
