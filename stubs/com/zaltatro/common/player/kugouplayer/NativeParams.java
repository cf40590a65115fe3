// Stand-in for the native login-parameter library.
package com.zaltatro.common.player.kugouplayer;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the native library that derives the login request's device parameters from the
 * request built so far. It computes plain digests of the request instead; the login server's own
 * check of them is not rebuilt.
 */
public class NativeParams {

    /** The request time in milliseconds. */
    public static String getTimeStamp(JSONObject request) {
        return String.valueOf(System.currentTimeMillis());
    }

    /** A token over the request's fields. */
    public static String getToken(JSONObject request) {
        return md5("t1" + request);
    }

    /** A code of the device, from the model in the request. */
    public static String getMachineIdCode(JSONObject request) {
        return md5("t2" + request.optString("dev"));
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
