/*
 * Reports this device's push registration to a push server. reportDevice picks an API key and
 * signing secret from pushType and builds a JSON body of user, device, app and token fields. It
 * signs the query and body with buildSign, appends the signature to the URL and posts the request
 * asynchronously through the shared OkHttp client. buildSign concatenates the query pairs in key
 * order, then the secret, then the body, and digests the result, so any change to that order
 * changes every signature. One instance is handed out lazily through the holder class.
 */
package com.zaltatro.moe.push;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.jalratia.wsing.api.RequestHeaders;
import com.zaltatro.apmlib.common.Digester;
import com.zaltatro.apmlib.common.DeviceInfo;
import com.zaltatro.apmlib.common.UrlUtil;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.utils.AppUtils;
import com.zaltatro.moe.base.utils.ScreenUtils;
import com.zaltatro.moe.user.MoeUserDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PushPublisher {
    /**
     * Holder idiom: class initialization creates INSTANCE once, on the first call, and the JVM
     * makes that creation thread-safe.
     */
    public static PushPublisher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns without sending anything when pushType is not 101, 102, 104 or 105, and the callback
     * is then never invoked. Each token argument is optional: a null or empty token is left out of
     * the body. JSONException can only come from building the body.
     */
    public void reportDevice(Callback callback, String hwToken, String pushToken, String vivoToken, String xmToken, int pushType, String tag) throws JSONException {
        Uri origin = Uri.parse("http://push.mobile.example/v1/report/device");
        Uri.Builder builder;
        String apiKey;
        String screct;
        switch (pushType) {
            case 101:
                apiKey = "API_KEY_101";
                screct = "API_SECRET_101";
                break;
            case 102:
                apiKey = "API_KEY_102";
                screct = "API_SECRET_102";
                break;
            case 104:
                apiKey = "API_KEY_104";
                screct = "API_SECRET_104";
                break;
            case 105:
                apiKey = "API_KEY_105";
                screct = "API_SECRET_105";
                break;
            default:
                return;
        }
        // The map keeps insertion order for the URL, but the signature sorts keys itself, so the
        // order here only changes how the URL reads.
        builder = origin.buildUpon();
        LinkedHashMap<String, String> query = new LinkedHashMap<>();
        query.put("apikey", apiKey);
        // Timestamp in whole seconds, e.g. 12345678 ms becomes "12345".
        query.put("_t", String.valueOf(System.currentTimeMillis() / 1000));
        for (String key : query.keySet()) {
            builder.appendQueryParameter(key, query.get(key));
        }
        JSONObject jsonObject = new JSONObject();
        int uid = MoeUserDao.getUserIntegerID();
        // Any id of zero or below is sent as 0.
        if (uid > 0) {
            jsonObject.put("uid", uid);
        } else {
            jsonObject.put("uid", 0);
        }
        jsonObject.put("device", DeviceInfo.getAndroidId(MyApplication.getContext()));
        jsonObject.put("version", 11550);
        jsonObject.put("channel", AppUtils.getChannelName());
        // Sent as the string "1" or "0", not as a JSON boolean.
        jsonObject.put("switch", ScreenUtils.isPushSwitchOn(MyApplication.getContext()) ? "1" : "0");
        if (!TextUtils.isEmpty(hwToken)) {
            jsonObject.put("hw_token", hwToken);
        }
        if (!TextUtils.isEmpty(pushToken)) {
            jsonObject.put("registration_id", pushToken);
        }
        if (!TextUtils.isEmpty(vivoToken)) {
            jsonObject.put("vivo_regid", vivoToken);
        }
        if (!TextUtils.isEmpty(xmToken)) {
            jsonObject.put("xm_regid", xmToken);
            // The brand is URL-encoded and lower-cased before the comparison; on a device of any
            // other brand, plat_other = 1 goes into the body with this token.
            String brand = UrlUtil.encode(Build.BRAND).toLowerCase();
            if (!brand.equals("xiaomi")) {
                jsonObject.put("plat_other", 1);
            }
        }

        // The signed body and the posted body both come from jsonObject.toString() after the last
        // put, so a field added after this line would make the two differ.
        String sign = buildSign(screct, query, jsonObject.toString());
        builder.appendQueryParameter("sign", sign);

        String url = builder.toString();
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .tag((Object) tag)
                .headers(Headers.of(RequestHeaders.getHeaders()))
                .post(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), jsonObject.toString()));
        // enqueue runs the call on OkHttp's dispatcher threads; the result or the failure goes
        // only to the callback.
        OkHttpClientUtil.getInstall().getOkHttpClient().newCall(requestBuilder.build()).enqueue(callback);
    }

    // Sign = digest of the sorted query pairs, then the secret, then the body, lower-cased
    public static String buildSign(String screct, Map<String, String> params, String body) {
        // Example: params {_t=5, apikey=k}, secret s and body {} give the input "_t5apikeyks{}",
        // because '_' sorts before 'a'.
        StringBuilder builder = new StringBuilder();
        appendSortedParams(builder, params);
        builder.append(screct);
        // A null or empty body adds nothing, so the digest then covers only the params and the
        // secret.
        if (!TextUtils.isEmpty(body)) {
            builder.append(body);
        }
        // Locale.US keeps the lower-casing independent of the device language.
        return Digester.digest(builder.toString()).toLowerCase(Locale.US);
    }

    private static void appendSortedParams(StringBuilder builder, Map<String, String> params) {
        // Copying the keys lets them be sorted without touching the map; each value follows its
        // key with no separator, and a null value appends "null".
        ArrayList<String> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys);
        for (String key : keys) {
            builder.append(key);
            builder.append(params.get(key));
        }
    }

    private static class InstanceHolder {
        static final PushPublisher INSTANCE = new PushPublisher();
    }
}
