/*
 * Signs request parameters in place and returns the same table. It adds the key under apikey, or
 * under appid for post bodies, and the timestamp under _t. It then computes sign from the sorted
 * parameters, the secret and an optional byte payload, and stores it.
 */
package com.zaltatro.apmlib.common;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Map;

public class SignUtil {

    public static Hashtable<String, Object> signParams(Hashtable<String, Object> params, String apiKey, String secret, long timestamp, boolean usePostBody) {
        return signWithPayload(params, apiKey, secret, timestamp, (byte[]) null, usePostBody);
    }

    public static Hashtable<String, Object> signWithPayload(Hashtable<String, Object> params, String apiKey, String secret, long timestamp, byte[] message, boolean usePostBody) {
        // A null table comes back as null with nothing signed.
        if (params == null) {
            return params;
        }
        // Hashtable rejects null values, so a null apiKey makes these puts throw.
        if (!usePostBody) {
            params.put("apikey", apiKey);
        } else {
            params.put("appid", apiKey);
        }
        params.put("_t", timestamp);
        // sign is computed before it is inserted, so a fresh table's signature does not cover
        // itself.
        params.put("sign", computeSignature(secret, params, message));
        return params;
    }

    private static String computeSignature(String secret, Hashtable<String, Object> params, byte[] message) {
        // Example: params {b=2, a=1} with apikey K and _t 5 sort to _t5a1apikeyKb2, since '_'
        // orders before lowercase letters, and the secret is appended after that.
        String signature = buildQueryString(params) + secret;
        byte[] data = signature.getBytes(StandardCharsets.UTF_8);
        if (data == null) {
            return "";
        }
        // The payload bytes go after the UTF-8 text, so the digest covers the text first and then
        // the body.
        if (message != null) {
            byte[] combined = new byte[data.length + message.length];
            System.arraycopy(data, 0, combined, 0, data.length);
            System.arraycopy(message, 0, combined, data.length, message.length);
            data = combined;
        }
        return new Digester().digest(data);
    }

    // concatenates key and value of every entry, sorted by key
    private static String buildQueryString(Hashtable<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        ArrayList<Map.Entry<String, Object>> entries = new ArrayList<>(params.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Object>>() {
            public int compareEntries(Map.Entry<String, Object> lhs, Map.Entry<String, Object> rhs) {
                // Plain String.compareTo on the keys, so the order is case-sensitive and follows
                // UTF-16 code units.
                return lhs.getKey().compareTo(rhs.getKey());
            }

            public int compare(Map.Entry<String, Object> lhs, Map.Entry<String, Object> rhs) {
                return this.compareEntries(lhs, rhs);
            }
        });
        for (Map.Entry<String, Object> entry : entries) {
            // Values are turned into strings, so a Long timestamp appears as its decimal digits,
            // with no separator between keys, values or entries.
            sb.append(entry.getKey() + entry.getValue());
        }
        return sb.toString();
    }
}
