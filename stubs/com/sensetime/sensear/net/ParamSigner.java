// Stand-in for the SenseTime SenseAR SDK class ParamSigner (the SDK is not served by any
// registry): builds the form body of a request and its md5 signature.
package com.sensetime.sensear.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ParamSigner {

    /** Drops null and empty values; the result is sorted by key. */
    public static Map filterParams(Map params) {
        TreeMap result = new TreeMap();
        if (params == null) {
            return result;
        }
        Iterator iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            Object value = entry.getValue();
            if (entry.getKey() == null || value == null || String.valueOf(value).length() == 0) {
                continue;
            }
            result.put(String.valueOf(entry.getKey()), value);
        }
        return result;
    }

    /** "k1=v1&k2=v2" in the map's order; values are URL-encoded when encode is set. */
    public static String toQueryString(Map params, boolean encode) {
        StringBuilder builder = new StringBuilder();
        Iterator iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (builder.length() > 0) {
                builder.append('&');
            }
            String value = String.valueOf(entry.getValue());
            if (encode) {
                try {
                    value = URLEncoder.encode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
            builder.append(entry.getKey()).append('=').append(value);
        }
        return builder.toString();
    }

    /** md5 of the query string of params with key appended. */
    public static String sign(TreeMap params, String key, boolean encode) {
        return md5(toQueryString(params, encode) + key);
    }

    /** Lower-case hex md5 of the UTF-8 bytes of text. */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
