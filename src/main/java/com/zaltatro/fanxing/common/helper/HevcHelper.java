/*
 * Decides whether HEVC video may be used by combining a per-device-model server flag, the player's
 * HEVC support check and the decode-mode setting. refreshBlacklist first applies the flag cached
 * in preferences, then asks the server again only if the last successful answer is more than a day
 * old; parseConfig applies and caches a successful answer. hevcAllowed and configLoaded are static
 * state shared by these calls. isHevcAllowed reads that state, so it returns false until a cached
 * or fetched flag has set it.
 */
package com.zaltatro.fanxing.common.helper;

import android.content.Context;
import android.os.Build;

import com.zaltatro.fanxing.allinone.base.log.prefs.PrefsHelper;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;
import com.zaltatro.fanxing.shortvideo.utils.DecodeModeConfig;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.svplayer.api.SVPlayerUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class HevcHelper {
    private static boolean hevcAllowed;
    private static boolean configLoaded;

    public static void refreshBlacklist() {
        // Once a load has finished, with a fresh cached answer or a parsed response, later calls
        // do nothing; while a request is outstanding or has failed, a later call reads the cache
        // again and may send another request.
        if (configLoaded) {
            return;
        }

        Object o = PrefsHelper.getValue(AppContext.getApplication(), "KEY_IN_HEVC_BLACK_LIST", false);
        if (o != null) {
            // The cached value counts only if the device also reports HEVC support; on a first run
            // nothing is cached, so the default false keeps HEVC off until a response arrives.
            hevcAllowed = (boolean) o && SVPlayerUtils.isHevcSupported();
        }

        o = PrefsHelper.getValue(AppContext.getApplication(), "KEY_LAST_TIME_HEVC_REQUESTED", 0L);
        boolean needRequest = false;

        // 距上次请求超过一天才重新请求
        if (o != null) {
            if (o instanceof Long) {
                long lastTime = (long) o;
                long now = System.currentTimeMillis();
                // The default 0L means a first run always requests; a timestamp from less than 24
                // hours ago skips the request.
                if (now - lastTime > 24 * 3600 * 1000) {
                    needRequest = true;
                }
            }
        }

        if (!needRequest) {
            configLoaded = true;
            return;
        }

        HevcBlacklistRequest request = new HevcBlacklistRequest(AppContext.getApplication());
        request.fetchBlacklist(new FxProtocolClient.ResponseHandler() {
            @Override
            public void onSuccess(String result) {
                parseConfig(result);
            }

            @Override
            public void onNetworkError() {
                // A network error or failure triggers exactly one retry; failures of the retry are dropped.
                requestConfig(request);
            }

            @Override
            public void onFail(Integer statusCode, String error) {
                requestConfig(request);
            }
        });
    }

    // 首次请求失败后再请求一次
    private static void requestConfig(HevcBlacklistRequest request) {
        request.fetchBlacklist(new FxProtocolClient.ResponseHandler() {
            @Override
            public void onSuccess(String result) {
                parseConfig(result);
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer statusCode, String error) {

            }
        });
    }

    private static void parseConfig(String result) {
        try {
            JSONObject json = new JSONObject(result);
            // A response without "enable" counts as allowed.
            boolean enabled = json.optBoolean("enable", true);
            hevcAllowed = enabled && SVPlayerUtils.isHevcSupported();
            configLoaded = true;
            // The timestamp is saved only after a parse succeeds, so a failed or unparsable reply
            // leaves the next refresh free to request again.
            PrefsHelper.putValue(AppContext.getApplication(),
                    "KEY_LAST_TIME_HEVC_REQUESTED", System.currentTimeMillis());
            PrefsHelper.putValue(AppContext.getApplication(), "KEY_IN_HEVC_BLACK_LIST", enabled);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static boolean isHevcAllowed() {
        // Both the server and device result and the decode-mode switch must be on.
        return hevcAllowed && DecodeModeConfig.isDecodeModeEnabled();
    }

    static class HevcBlacklistRequest extends FxProtocolClient {

        public HevcBlacklistRequest(Context context) {
            super(context);
            setPrependBase(false);
        }

        @Override
        protected FxConfigKey getConfigKey() {
            return ProtocolKeys.HEVC_BLACKLIST;
        }

        /**
         * The request body names the device model, so the answer applies to this model.
         */
        public void fetchBlacklist(ResponseHandler responseHandler) {
            JSONObject object = new JSONObject();
            try {
                object.put("model", Build.MODEL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            super.requestBackground("http://config.example/mfx-shortvideo/conf/video/hevc-mode/blacklist",
                    object, responseHandler);
        }
    }
}
