/*
 * Static helpers that read device and network state and derive stable device identifiers, plus one
 * relative-date formatter. resolveDeviceId picks a raw value: the IMEI, then the Wi-Fi MAC, or on
 * newer API levels a value saved in the share_data preferences. It hashes that value with md5 and
 * may keep the result in a process-wide cache. getUmsMid and getDeviceIdWithMac build further
 * forms from that id. Permission checks gate the hardware reads, and several reads swallow
 * exceptions and fall back to an empty string.
 */
package com.zaltatro.shortvideo.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.common.permission.PermissionManager;
import com.zaltatro.shortvideo.common.app.AppContextHolder;
import com.zaltatro.shortvideo.common.base.AppContext;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 获取设备信息
 */
public class DeviceUtil {

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    // 检查某项权限是否已获得
    public static boolean hasPermission(Context ctx, String permission) {
        // Any exception from the package manager, including one caused by a null context, is
        // caught and reported as not granted.
        boolean result = false;
        try {
            result = (ctx.getApplicationContext().getPackageManager().checkPermission(permission, ctx.getPackageName()) == PackageManager.PERMISSION_GRANTED);
        } catch (Throwable t) {
        }
        return result;
    }

    /**
     * Returns true only when INTERNET is granted and an active network reports itself available; a
     * missing permission or no active network both log and return false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean hasInternet = hasPermission(context, "android.permission.INTERNET");
        // 判断权限
        if (hasInternet) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivity.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                return true;
            } else {
                logDebug("error", "Network error");
                return false;
            }
        } else {
            logDebug(" lost  permission", "lost----> android.permission.INTERNET");
        }
        return false;
    }

    /**
     * Scans every network reported by ConnectivityManager for one whose type name is exactly WIFI
     * and is connected; without ACCESS_WIFI_STATE it returns false and logs only in debug builds.
     */
    public static boolean isWifiConnected(Context ctx) {
        if (hasPermission(ctx, "android.permission.ACCESS_WIFI_STATE")) {
            ConnectivityManager conMan = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMan != null) {
                NetworkInfo[] netinfo = conMan.getAllNetworkInfo();
                if (netinfo != null) {
                    for (int i = 0; i < netinfo.length; i++) {
                        if (netinfo[i].getTypeName().equals("WIFI") && netinfo[i].isConnected()) {
                            return true;
                        }
                    }
                }
            }
        } else if (LogUtil.DEBUG) {
            logDebug("lost permission", "lost--->android.permission.ACCESS_WIFI_STATE");
        }
        return false;
    }

    /**
     * Returns the subscriber id, or an empty string when the context is null, READ_PHONE_STATE is
     * not granted or the telephony service yields null.
     */
    public static String getImsi(Context context) {
        if (context == null) {
            return "";
        } else {
            if (hasPhoneStatePermission(context)) {
                TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String imsi = "";
                if (telManager != null) {
                    imsi = telManager.getSubscriberId();
                }
                if (imsi != null) {
                    logDebug("commonUtil", "imsi obtained");
                    return imsi;
                } else {
                    logDebug("commonUtil", "imsi is null");
                    return "";
                }
            } else {
                logDebug("lost permissioin", "lost----->android.permission.READ_PHONE_STATE");
            }
        }
        return "";
    }

    /**
     * A stored value that is empty or the literal text null counts as absent; generating a new one
     * also persists it under android_id.
     */
    private static String loadAndroidId(Context context) {
        String androidId = (String) SharedPreferencesUtil.get(context, "android_id", "");
        if(androidId == null || androidId.equals("") || androidId.equals("null")){
            androidId = generateAndroidId(context);
        }
        return androidId;
    }

    private static String generateAndroidId(Context context) {
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A system id that is missing, equal to this fixed rejected value or shorter than 15
        // characters is replaced by a random 64-bit number written in hex, at most 16 digits.
        if (android_id == null || android_id.equals("9774d56d682e549c") || android_id.length() < 15) {
            SecureRandom random = new SecureRandom();
            android_id = new BigInteger(64, random).toString(16);
        }
        // MD5
        android_id = md5(android_id);
        // Only the md5 digest is saved and returned, so callers receive a 32-character hex string
        // rather than the raw id.
        SharedPreferencesUtil.put(context, "android_id", android_id);
        return android_id;
    }

    /**
     * 计算md5
     *
     * @param srcStr 源字串
     * @return 32位md5
     */
    private static String md5(String srcStr) {
        String result = srcStr;
        // Null or empty input comes back as is, without hashing.
        if (srcStr == null || "".equals(srcStr)) {
            return result;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Bytes come from the platform default charset, so non-ASCII input hashes according to
            // that charset.
            md.update(srcStr.getBytes());
            result = new BigInteger(1, md.digest()).toString(16);

            // BigInteger drops leading zero digits: a digest whose first byte is 0x0a prints as 31
            // hex characters starting with a, and this loop restores the 0 to reach 32.
            while (result.length() < 32) {
                result = "0" + result;
            }

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // On NoSuchAlgorithmException, result still holds the unhashed input, which is returned
        // unchanged.
        return result;
    }

    // 编码后按16进制解析，转换为10进制字串
    private static String toDecimalString(String hexstring) {
        // An exception ends the loop early, and the sum built so far, starting from 0, is
        // returned.
        BigInteger result = new BigInteger("0");
        try {
            BigInteger two = new BigInteger("16");
            // The input is hashed again before conversion, so passing an md5 string yields the
            // decimal value of its md5, not of itself.
            String hexbyte = md5(hexstring);
            int len = hexbyte.length();
            // 高位在前，低位在后
            for (int i = 0; i < len; i++) {
                // Each hex digit is weighted by 16 to the power of its distance from the end,
                // which equals reading the string as one unsigned hex number; for example, 1f
                // gives 1*16 + 15 = 31.
                BigInteger bi = new BigInteger("" + hexbyte.charAt(i), 16);
                bi = bi.multiply(two.pow(len - 1 - i));
                result = result.add(bi);
            }
        } catch (Exception e) {
        }
        return result.toString();
    }


    /**
     * 取得设备识别码，md5
     *
     * @return 32位md5
     */

    public static String getDeviceIdentifier() {
        // One permission flag drives both caching and the phone-state read, so without
        // READ_PHONE_STATE the cache is neither read nor filled and each call recomputes the id.
        boolean hasPhoneStatePermission = hasPhoneStatePermission(AppContextHolder.getContext());
        return resolveDeviceId(hasPhoneStatePermission, hasPhoneStatePermission);
    }


    public static boolean hasPhoneStatePermission(Context context) {
        return context != null && PermissionManager.hasPermissions(context, Manifest.permission.READ_PHONE_STATE);
    }

    public static String getDeviceIdentifierFor(Context context) {
        return getDeviceIdentifier();
    }

    /**
     * Returns the md5 of the first usable raw identifier. With enableCache, a cached result
     * short-circuits all reads, and a newly computed result is stored for later calls.
     */
    public static String resolveDeviceId(boolean enableCache, boolean enableReadPhoneState) {
        if (enableCache) {
            if (cachedDeviceId != null) {
                return cachedDeviceId;
            }
        }

        // qBelow marks API 28 and below, the only levels where the telephony and MAC reads feed
        // the result; above that, the value saved under auto_save_imei is read back instead.
        boolean qBelow = Build.VERSION.SDK_INT <= 28;
        String imei = "";
        Context context = AppContextHolder.getContext();
        if (enableReadPhoneState) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    imei = tm.getDeviceId();
                    if (qBelow) {
                        // Saving happens before the MAC fallback, so only what getDeviceId
                        // returned is persisted, never the MAC.
                        SharedPreferencesUtil.put(context, SharedPreferencesUtil.key.auto_save_imei, imei);
                        if (LogUtil.DEBUG)
                            LogUtil.debug("imei_trace", "getIMEI1=: " + imei);
                    }
                }
            } catch (Exception e) {
                if (LogUtil.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
        // The Wi-Fi MAC is tried only when permission was granted, no IMEI was obtained and the
        // API level is 28 or below.
        if (enableReadPhoneState && TextUtils.isEmpty(imei) && qBelow) {
            try {
                WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiMan != null) {
                    WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                    if (wifiInfo != null) {
                        imei = wifiInfo.getMacAddress();
                        // Android 6 and later give this fixed placeholder in place of the MAC.
                        if ("02:00:00:00:00:00".equals(imei))
                            imei = "";
                    }
                }
            } catch (Exception e) {
                if (LogUtil.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
        // On API 29 and above, any value read earlier is discarded in favour of the stored one,
        // which in this file only the API 28-and-below branch writes; with nothing stored the raw
        // value is empty.
        if (!qBelow) {
            imei = (String) SharedPreferencesUtil.get(context, SharedPreferencesUtil.key.auto_save_imei, "");
            if (LogUtil.DEBUG)
                LogUtil.debug("imei_trace", "getIMEI2=: " + imei);
        }
        // An empty raw value is replaced by AppContext's fallback id, and either way only the md5
        // digest leaves this method.
        String deviceId = md5(TextUtils.isEmpty(imei) ? AppContext.getFallbackDeviceId() : imei);
        if (enableCache) {
            cachedDeviceId = deviceId;
        }
        return deviceId;
    }

    /**
     * 获取 wifi 连接的 MAC，不能用 md5 之后的数据
     */
    public static String getWifiMacAddress(Context context) {
        String macAddress = null;
        // Reading is gated on hasPhoneStatePermission; any exception, including from a null
        // WifiManager, leaves the result empty.
        if (hasPhoneStatePermission(context)) {
            try {
                WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();

                if (wifiInfo != null) {
                    macAddress = wifiInfo.getMacAddress();
                }
            } catch (Exception e) {
            }
        }
        return macAddress == null ? "" : macAddress;
    }

    /**
     * Process-wide cache of the hashed device id, read and written only when resolveDeviceId runs
     * with enableCache true.
     */
    private static String cachedDeviceId;


    /**
     * Returns the id stored under ums_mid in the ums preferences, deriving and saving it on first
     * use.
     */
    public static String getUmsMid(Context context) {
        SharedPreferences p = getUmsPreferences(context);
        String id = p.getString("ums_mid", null);
        if (TextUtils.isEmpty(id)) {
            String devId = getDeviceIdentifierFor(context);
            // The device identifier is already an md5 hex string; toDecimalString hashes it again
            // and renders that digest as a decimal number.
            id = toDecimalString(devId);
            // commit writes synchronously, so the id is on disk before returning and later calls
            // read it back instead of recomputing.
            p.edit().putString("ums_mid", id).commit();
        }
        return id;
    }


    public static String getAndroidId(Context context) {
        return loadAndroidId(context);
    }

    public static String getDeviceIdWithMac(Context context) {
        String deviceId = DeviceUtil.getDeviceIdentifier();

        // From API 29 only the hashed id is returned; below that, the raw MAC follows a $
        // separator, which leaves a trailing $ when no MAC is available.
        if (Build.VERSION.SDK_INT >= 29) {
            return deviceId;
        } else {
            return deviceId + "$" + getWifiMacAddress(context);
        }
    }

    // 保存ums的mid
    private static SharedPreferences getUmsPreferences(Context context) {
        return context.getSharedPreferences("ums", Context.MODE_PRIVATE);
    }

    /**
     * Labels a timestamp relative to now in the default time zone: same week, same month, month
     * alone within the current year, or year and month otherwise.
     */
    public static String formatRelativeDate(long mills) {
        long currTime = System.currentTimeMillis();
        Calendar dateCalendar = Calendar.getInstance();
        Calendar nowCalendar = Calendar.getInstance();

        // Both calendars count weeks from Monday, so WEEK_OF_YEAR compares the same week
        // boundaries.
        dateCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        nowCalendar.setFirstDayOfWeek(Calendar.MONDAY);

        dateCalendar.setTime(new Date(mills));
        nowCalendar.setTime(new Date(currTime));
        if (dateCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR)) {
            // WEEK_OF_YEAR can be 1 for late-December days, matching early January of the same
            // calendar year; the under-seven-days check, taken in either direction, keeps such
            // far-apart dates out of the 本周 label.
            if (dateCalendar.get(Calendar.WEEK_OF_YEAR) == nowCalendar.get(Calendar.WEEK_OF_YEAR)
                    && Math.abs(currTime - mills) < 7L * 24 * 60 * 60 * 1000) {
                return "本周";
            } else if (dateCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH)){
                return "本月";
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("M月");
                return simpleDateFormat.format(new Date(mills));
            }
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年M月");
            return simpleDateFormat.format(new Date(mills));
        }
    }

}
