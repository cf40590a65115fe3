package com.zaltatro.fanxing.core.protocol;

import android.net.Uri;

import com.loopj.android.http.RequestParams;
import com.zaltatro.fanxing.core.common.config.AppConfig;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Turns protocol arguments into request parameters, and gives the protocols' host and timeout.
 */
public class ProtocolHelper {

    private static final int TIMEOUT_MS = 15 * 1000;

    public static int getTimeout() {
        return TIMEOUT_MS;
    }

    /** The host of the API base address. */
    public static String getHost() {
        String host = Uri.parse(AppConfig.getApiBaseUrl()).getHost();
        return host != null ? host : "";
    }

    /** Each key of the json as a form parameter; null gives no parameters. */
    public static RequestParams toRequestParams(JSONObject json) {
        RequestParams params = new RequestParams();
        if (json == null) {
            return params;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            params.put(key, json.opt(key) == null ? "" : String.valueOf(json.opt(key)));
        }
        return params;
    }

    /** The keys of the json as "a=1&b=2", URL-encoded; null gives "". */
    public static String toQueryString(JSONObject json) {
        StringBuilder sb = new StringBuilder();
        if (json == null) {
            return "";
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(key)).append('=').append(encode(String.valueOf(json.opt(key))));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }
}
