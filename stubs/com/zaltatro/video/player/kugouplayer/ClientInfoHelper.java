// Stand-in for the sign-in service's client-info library.
package com.zaltatro.video.player.kugouplayer;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.Map;

/**
 * Stand-in for the sign-in service's client-information helper: the login protocol sends the
 * device tokens t1 and t2, the client time in milliseconds, and the login secrets packed as p2.
 * The service's own key is not available, so p2 is the JSON of the values in Base64, and the
 * tokens are digests of the device's build facts. The context may be null.
 */
public class ClientInfoHelper {

    public static String getT1(Context context) {
        return md5(Build.FINGERPRINT);
    }

    public static String getT2(Context context) {
        return md5(Build.MANUFACTURER + "/" + Build.MODEL);
    }

    public static String getClientTimeMs(Context context) {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String encrypt(Map<String, Object> plain) {
        String json = new JSONObject(plain).toString();
        return Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
