/*
 * Signs request parameters by stamping a dateline in Unix seconds and an MD5 token computed over
 * every key/value pair, sorted by key and wrapped in a constant prefix and suffix. signParams is
 * the shared path behind the two LinkedHashMap entry points and toJsonObject. It gathers the URL's
 * query pairs, passes both maps to RequestSender, then adds dateline before token so the token
 * covers the dateline. addSignatureMap signs a generic map the same way but without URL pairs.
 */
package com.jalratia.wsing.api;

import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.moe.base.utils.Md5Utils;
import com.zaltatro.moe.base.utils.gson.GsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiSigner {

    public static LinkedHashMap<String, String> addSignature(LinkedHashMap<String, String> params) {
        return signParams(params, null);
    }

    public static LinkedHashMap<String, String> signUrl(String url) {
        return signParams(null, url);
    }

    /**
     * When a map is given it is changed and returned; a null map is replaced with a new one. A
     * dateline or token key that is already present is kept, so signing an already signed map
     * changes nothing.
     */
    public static LinkedHashMap<String, String> signParams(LinkedHashMap<String, String> params, String url) {
        if (params == null) {
            params = new LinkedHashMap();
        }
        LinkedHashMap<String, String> others = null;
        if (!TextUtils.isEmpty(url)) {
            Uri u = Uri.parse(url);
            // Android's getQueryParameterNames throws on opaque URIs such as "mailto:x", so they
            // are skipped and others stays null.
            if (!u.isOpaque()) {
                Set<String> names = u.getQueryParameterNames();
                if (!(names == null || names.size() <= 0)) {
                    others = new LinkedHashMap();
                    for (String name : names) {
                        // For a repeated name getQueryParameter returns only the first value, so
                        // "?a=1&a=2" contributes a=1.
                        others.put(name, u.getQueryParameter(name));
                    }
                }
            }
        }
        RequestSender.addSignature(url, others, params);
        if (!params.containsKey("dateline")) {
            // Seconds, not milliseconds: a clock reading of 1700000000123 ms gives "1700000000".
            params.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
        }
        if (!params.containsKey("token")) {
            // URL query pairs are hashed into the token but are not copied into params.
            params.put("token", computeToken(params, others));
        }
        return params;
    }

    protected static JSONObject toJsonObject(LinkedHashMap<String, String> params, String url) throws JSONException {
        // Signs first, then round-trips through Gson's JSON text to get an org.json object holding
        // the same string pairs.
        return new JSONObject(GsonUtils.getGson().toJson(signParams(params, url)));
    }

    // token = md5(secret + key/value pairs sorted by key + secret)
    private static String computeToken(LinkedHashMap<String, String> params, LinkedHashMap<String, String> others) {
        StringBuilder builder = new StringBuilder();
        builder.append("YOUR_SIGN_SECRET");
        builder.append(buildQueryString(params, others));
        builder.append("YOUR_SIGN_SECRET");
        return Md5Utils.md5Hex(builder.toString());
    }

    // Concatenates key and value of all pairs, sorted by key
    private static String buildQueryString(LinkedHashMap<String, String> params, LinkedHashMap<String, String> others) {
        LinkedHashMap<String, String> all = new LinkedHashMap();
        if (params != null) {
            all.putAll(params);
        }
        if (others != null) {
            // Put last, so on a duplicate key the URL value replaces the parameter value before
            // sorting.
            all.putAll(others);
        }
        StringBuilder builder = new StringBuilder();
        ArrayList<Map.Entry<String, String>> list = new ArrayList(all.entrySet());
        // Order is String.compareTo, by UTF-16 code units, so "B" sorts before "a"; {b=2, a=1}
        // becomes "a1b2".
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                if ((o1 instanceof Map.Entry) && (o2 instanceof Map.Entry)) {
                    return ((String) ((Map.Entry) o1).getKey()).compareTo((String) ((Map.Entry) o2).getKey());
                }
                return 0;
            }
        });
        for (Map.Entry<String, String> e : list) {
            // A null value is concatenated as the text "null".
            builder.append(((String) e.getKey()) + ((String) e.getValue()));
        }
        return builder.toString();
    }

    public static String orEmpty(String value) {
        // Returns "" for a null value as well as for an empty one.
        return !TextUtils.isEmpty(value) ? value : "";
    }

    // Adds dateline and token to a non-empty map in place
    public static Map<String, Object> addSignatureMap(Map<String, Object> params) {
        // A null or empty map comes back unchanged, with no dateline or token.
        if (params != null && !params.isEmpty()) {
            if (!params.containsKey("dateline")) {
                params.put("dateline", String.valueOf(System.currentTimeMillis() / 1000));
            }
            if (!params.containsKey("token")) {
                params.put("token", computeMapToken(params));
            }
        }
        return params;
    }

    private static String computeMapToken(Map<String, Object> params) {
        StringBuilder builder = new StringBuilder();
        builder.append("YOUR_SIGN_SECRET");
        // TreeMap gives the same key order as buildQueryString; values go through
        // StringBuilder.append(Object), so numbers use toString and null becomes "null".
        for (Map.Entry<String, Object> en : new TreeMap<String, Object>(params).entrySet()) {
            builder.append(en.getKey());
            builder.append(en.getValue());
        }
        builder.append("YOUR_SIGN_SECRET");
        return Md5Utils.md5Hex(builder.toString());
    }
}
