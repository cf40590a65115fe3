/*
 * Derives device identifiers for reporting. resolveImei tries sources in order: the telephony
 * device id, the Wi-Fi MAC, ids saved in shared preferences, and finally a hashed Android id. It
 * records the winning source in materialType 1 to 4 and can memoize the result in
 * ImeiInfo.cachedInstance, and getImei passes the chosen id through toDecimalString. The Android
 * id path saves its digest under its own preference key, so the value stays stable across calls.
 */
package com.zaltatro.apmlib.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.AppPrefsBase;

import java.io.Closeable;
import java.math.BigInteger;
import java.security.SecureRandom;

import org.json.JSONObject;

public class DeviceInfo {

    public static String getOsVersion() {
        // Dots are dropped, e.g. release 9.0 gives Android90.
        return "Android" + Build.VERSION.RELEASE.replace(".", "");
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getImei(Context context) {
        return getHashedImei(context);
    }

    /**
     * When useCache is true, an earlier result is returned unchanged, so permission changes go
     * unseen while the static memo lives.
     */
    public static ImeiInfo resolveImei(Context context, boolean useCache) {
        if (useCache && ImeiInfo.cachedInstance != null) {
            return ImeiInfo.cachedInstance;
        }
        String imei = "";
        int materialType = 0;

        // Hardware ids are only tried at API 28 and below with READ_PHONE_STATE granted, and the
        // same gate applies to the MAC lookup.
        boolean oldVersion = Build.VERSION.SDK_INT <= 28;
        boolean hasPermission = hasPhoneStatePermission(context);
        if (oldVersion && hasPermission) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    imei = tm.getDeviceId();
                    // Type 1 is set even if getDeviceId returned null or empty; the emptiness
                    // check below then moves on and overwrites it.
                    materialType = 1;
                }
            } catch (Exception ignored) {
            }
        }

        if (TextUtils.isEmpty(imei) && oldVersion && hasPermission) {
            try {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wm != null) {
                    WifiInfo wifiInfo = wm.getConnectionInfo();
                    if (wifiInfo != null) {
                        imei = wifiInfo.getMacAddress();
                        // Android 6 and later give this fixed placeholder in place of the MAC.
                        if ("02:00:00:00:00:00".equals(imei)) imei = "";
                        // Type 2 is recorded even when the MAC was blanked, and the fallbacks
                        // below replace it in that case.
                        materialType = 2;
                    }
                }
            } catch (Exception ignored) {
            }
        }

        boolean fromFileCache = false;

        // Stored values are only consulted when no live id was found, and fromFileCache marks that
        // the result came from storage.
        if (TextUtils.isEmpty(imei)) {
            fromFileCache = true;
            String cachedJson = AppPrefsBase.getSharedString(context, "key_rich_imei", "");
            // A JSON record keeps the materialType it was saved with. If the record is missing or
            // unparsable, the plain saved string is used and tagged 3, even when that string is
            // empty.
            ImeiInfo cached = ImeiInfo.fromJson(cachedJson);
            if (cached != null) {
                imei = cached.imei;
                materialType = cached.materialType;
            } else {
                imei = AppPrefsBase.getSharedString(context, "auto_save_imei", "");
                materialType = 3;
            }
        }

        // As a last resort the hashed Android id is used as type 4. It is not counted as
        // file-cached, although getHashedAndroidId may itself read preferences.
        if (TextUtils.isEmpty(imei)) {
            imei = getAndroidId(context);
            fromFileCache = false;
            materialType = 4;
        }

        ImeiInfo info = new ImeiInfo(imei, fromFileCache, materialType);
        if (useCache) {
            ImeiInfo.cachedInstance = info;
        }
        // Only a fresh telephony id is written back, to both preference keys; that means type 1
        // and not read from storage.
        if (materialType == 1 && !fromFileCache) {
            AppPrefsBase.putSharedString(context, "auto_save_imei", imei);
            AppPrefsBase.putSharedString(context, "key_rich_imei", info.toJson());
        }
        if (KGLog.isDebug()) {
            KGLog.d("getIMEI =: " + info.toJson());
        }
        return info;
    }

    public static String getAndroidId(Context context) {
        return getHashedAndroidId(context);
    }

    private static boolean hasPhoneStatePermission(Context context) {
        return ActivityCompat.checkSelfPermission(context,
                "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED;
    }

    public static String getHashedImei(Context context) {
        return toDecimalString(resolveImei(context, true).imei);
    }

    private static String getHashedAndroidId(Context context) {
        try {
            // The first stored digest is returned on every later call, which also pins a random
            // fallback to one value.
            String cached = AppPrefsBase.getSharedString(context, "moe_android_id");
            if (!TextUtils.isEmpty(cached)) return cached;
            String androidId = Settings.System.getString(context.getContentResolver(), "android_id");
            if (KGLog.isDebug())
                KGLog.d("ANDROID_ID SSS:" + androidId);
            // A null id, one fixed value, or an id shorter than 15 characters is replaced by 64
            // random bits in hex.
            if (androidId == null || androidId.equals("9774d56d682e549c") || androidId.length() < 15) {
                SecureRandom random = new SecureRandom();
                androidId = new BigInteger(64, random).toString(16);
            }
            // Only a non-empty digest is stored, so an empty one is computed again next time; any
            // exception gives "".
            String md5 = Digester.digest(androidId);
            if (KGLog.isDebug())
                KGLog.d("ANDROID_ID MD5:" + md5);
            if (!TextUtils.isEmpty(md5)) {
                AppPrefsBase.putSharedString(context, "moe_android_id", md5);
            }
            return md5;
        } catch (Exception e) {
            if (KGLog.isDebug())
                e.printStackTrace();
            return "";
        }

    }

    public static String getRawAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), "android_id");
    }

    public static void closeQuietly(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (Throwable th) {
        }
    }

    public static boolean isDeviceSupported(Context context) {
        return true;
    }

    /**
     * Hashes the input with Digester and returns that hex digest as a base-10 string. For example,
     * a digest "1f" gives 1*16 + 15 = 31. Any exception, including a non-hex character in the
     * digest, yields "0".
     */
    public static String toDecimalString(String hexString) {
        try {
            BigInteger result = new BigInteger("0");
            BigInteger sixteen = new BigInteger("16");
            // the digest is read as a base-16 number
            String md5 = new Digester().digest(hexString);
            int len = md5.length();
            for (int i = 0; i < len; i++) {
                BigInteger digit = new BigInteger("" + md5.charAt(i), 16);
                // Each digit is weighted by 16 raised to its distance from the last character.
                result = result.add(digit.multiply(sixteen.pow(len - 1 - i)));
            }
            return result.toString();
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * A snapshot of one resolved id: the value, whether it came from preferences, and its source
     * type (1 telephony, 2 MAC, 3 plain saved string, 4 Android id).
     */
    public static class ImeiInfo {
        public final String imei;
        public final boolean fromFileCache;
        public final int materialType;
        /**
         * A shared memo, written only by resolveImei when useCache is true.
         */
        private static ImeiInfo cachedInstance;

        private ImeiInfo(String imei, boolean fromFileCache, int materialType) {
            this.imei = imei;
            this.fromFileCache = fromFileCache;
            this.materialType = materialType;
        }

        @Override
        public String toString() {
            return toJson();
        }

        /**
         * The keys content, fromFileCache and material are the stored format that fromJson reads
         * back, so renaming them orphans saved records.
         */
        public String toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("content", imei);
                jsonObject.put("fromFileCache", fromFileCache);
                jsonObject.put("material", materialType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        /**
         * Returns null for empty input or any missing or mistyped field, which lets resolveImei
         * fall through to the plain saved string.
         */
        public static ImeiInfo fromJson(String str) {
            if (TextUtils.isEmpty(str)) return null;
            try {
                JSONObject jsonObject = new JSONObject(str);
                return new ImeiInfo(
                        jsonObject.getString("content"),
                        jsonObject.getBoolean("fromFileCache"),
                        jsonObject.getInt("material"));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }
}
