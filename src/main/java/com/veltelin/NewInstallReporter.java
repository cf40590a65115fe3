/*
 * Reports a new install or an upgrade to a statistics endpoint once. reportInstall picks type 1
 * while the first-launch flag is still set, picks type 2 when the version flag stored under
 * "1.1.55" is missing, and sends nothing otherwise. sendStatistics gathers device, screen, network
 * and app fields into an insertion-ordered map, signs it through addSignature and passes it to
 * sendRequest. sendRequest adds every entry as a query parameter and enqueues an asynchronous GET.
 * Only a successful response writes the new-user timestamp, clears the first-launch flag and sets
 * the version flag, so a failed report is tried again on the next reportInstall.
 */
package com.veltelin;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebSettings;

import com.jalratia.wsing.api.RequestHeaders;
import com.zaltatro.apmlib.common.ApmConfig;
import com.zaltatro.apmlib.common.DeviceInfo;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.zaltatro.framework.player.KGKey;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.base.utils.AppUtils;
import com.zaltatro.moe.base.utils.SharedPrefsUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.conn.util.InetAddressUtils;

public class NewInstallReporter {

    private Context context;

    public NewInstallReporter(Context context) {
        this.context = context;
    }

    public static boolean checkNewInstall() {
        // Caches the result on MyApplication as well as returning it.
        MyApplication.getInstance().isNewInstall = AppSetupState.getInstance().isFirstInApp();
        if (KGLog.isDebug()) {
            Log.d("NewInstallTask", "getNewInstall() called  :" + MyApplication.getInstance().isNewInstall);
        }
        return MyApplication.getInstance().isNewInstall;
    }

    public void reportInstall() {

        // Used as a preference key; a stored value there marks that this version's report
        // succeeded.
        String fistFlag = "1.1.55";
        int type = 0;//1:全新安装，2：升级安装

        if (AppSetupState.getInstance().isFirstInApp()) {
            if (KGLog.isDebug()) {
                KGLog.d("NewInstallTask", "");
            }
            type = 1;
            sendStatistics(type);
        } else {
            // Reached on an upgrade: the first-launch flag is already cleared, but this version
            // has not reported yet.
            String flag = SharedPrefsUtil.getSharedString(MyApplication.getContext(), (fistFlag), "");

            if (TextUtils.isEmpty(flag)) {
                if (KGLog.isDebug()) {
                    KGLog.d("NewInstallTask", "");
                }
                type = 2;
                sendStatistics(type);
            } else {
                if (KGLog.isDebug()) {
                    KGLog.d("NewInstallTask", "");
                }
            }
        }
    }

    public void sendStatistics(int type) {
        // Loads the key library first; after one success, further calls return immediately.
        KeyLibLoader.loadLibrary();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        DeviceInfo.ImeiInfo imeiInfo = DeviceInfo.resolveImei(ApmConfig.getAppContext(), true);
        String mid = "";
        // Without device identity info the mid fields are skipped here, and addSignature later
        // stores mid as an empty string.
        if (imeiInfo != null) {
            mid = imeiInfo.imei;
            params.put("mid", mid);
            params.put("mid_material", "" + imeiInfo.materialType);
            params.put("mid_cache", imeiInfo.fromFileCache ? "1" : "0");
        }
        String GuidString = "";
        params.put("cmd", "100");
        params.put("type", String.valueOf(type));
        // The model name is percent-encoded before it goes into the map.
        params.put("model", urlEncode(Build.MODEL));
        params.put("", getSimOperator(this.context));
        params.put("", getLocalIpAddress());

        // Seconds since the epoch, e.g. 1700000000123 ms becomes "1700000000"; the same value
        // feeds extra_m and the signed clienttime.
        String clientTime = String.valueOf(System.currentTimeMillis() / 1000);
        String uuid = DeviceInfo.getAndroidId(context);
        String clientver = String.valueOf(11550);
        String channel = AppUtils.getChannelName();
        String ES1 = DeviceInfo.getRawAndroidId(context);
        String androidVerCode = String.valueOf(Build.VERSION.SDK_INT);
        params.put("gitversion", GuidString);
        params.put("", channel);
        // A digest of the Android ID, client version and time, concatenated with no separators.
        params.put("extra_m", md5(uuid + clientver + clientTime));
        params.put("androidid", TextUtils.isEmpty(ES1) ? "" : ES1);

        params.put("oaid", "");

        params.put("apiver", androidVerCode);
        // Width and height join as "1080*1920" for a 1080 by 1920 pixel display.
        int[] screenSize = getScreenSize(context);
        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];
        params.put("key", KGKey.getAA(screenWidth + "*" + screenHeight, "", "", clientver, "1131", channel, androidVerCode, uuid));
        String userAgent = getUserAgent(context);
        params.put("", userAgent);
        String appid = "3128";
        String predefinedkey = "";//暗号

        // Signing must come after every other put, because only entries present at this point are
        // covered by the signature.
        addSignature(params, predefinedkey, mid, uuid, clientver, appid, clientTime);

        if (KGLog.isDebug()) {
            KGLog.d("NewInstallTask", params.toString());
        }
        // Returns before the server replies; the outcome is handled only in the enqueued callback.
        sendRequest(params);
    }

    /**
     * 发送网络请求
     */
    private void sendRequest(Map<String, String> params) {
        // The system property moe.statistics.url points the report elsewhere.
        Uri mobilelog = Uri.parse(System.getProperty("moe.statistics.url", "https://mobilelog.example/statistics.php?"));
        if (params != null) {
            Uri.Builder builder = mobilelog.buildUpon();

            for (String k : params.keySet()) {
                // A null value becomes an empty parameter rather than the text "null".
                if (params.get(k) == null) {
                    builder.appendQueryParameter(k, "");
                } else {
                    builder.appendQueryParameter(k, params.get(k));
                }
            }
            mobilelog = builder.build();
        }
        Request.Builder builder = new Request.Builder();
        builder.url(mobilelog.toString());
        builder.header("User-Agent", getUserAgent(context));
        // The tag lets this call be identified later, for example to cancel it.
        Request request = builder.url(mobilelog.toString())
                .tag("NewInstallTask")
                .build();

        OkHttpClientUtil.getInstall()
                .getOkHttpClient()
                .newCall(request)
                .enqueue(new Callback() {
                    // Failures are ignored and the flags stay unchanged, so the report is sent
                    // again on a later reportInstall.
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (response.isSuccessful()) {
                            // Stores a real timestamp, so AppSetupState.initUserState no longer
                            // sees the 8888 default and takes its other branch.
                            SharedPrefsUtil.putSharedLong(MyApplication.getContext(),
                                    "moe_new_user_key", System.currentTimeMillis());
                            SharedPrefsUtil.putSharedBoolean(MyApplication.getContext(),
                                    "moe_first_in_app_key", false);
                            SharedPrefsUtil.putSharedString(MyApplication.getContext(),
                                    "1.1.55", "1.1.55");


                        }
                        // The response is closed whether or not it succeeded, which releases the
                        // connection.
                        response.close();
                    }
                });
    }

    /**
     * Adds the identity fields and then signs the whole map. The digest input is the predefined
     * key, the sorted query string and the key again.
     */
    private void addSignature(Map<String, String> params,
                              String predefinedkey,
                              String mid,
                              String uuid,
                              String clientver,
                              String appid,
                              String clientTime) {
        //手动填充到Map中的值
        params.put("mid", mid);
        // Putting mid again replaces its value but keeps its first insertion position in the
        // LinkedHashMap.
        params.put("appid", appid);
        params.put("uuid", uuid);
        params.put("clientver", clientver);
        params.put("dfid", "-");
        params.put("clienttime", clientTime);
        String doubleToKen = predefinedkey;
        String str = doubleToKen + buildQueryString(params) + doubleToKen;

        if (KGLog.isDebug()) {
            KGLog.d("NewInstallTask", "" + str);
        }

        String signature = md5(str);
        // Put after the digest, so the signature itself is not part of the signed text.
        params.put("signature", signature);
    }


    /**
     * Sorts entries by key with String.compareTo and joins them as key=value with no separators,
     * e.g. {b=2, a=1} gives "a=1b=2"; a null value is appended as the text "null".
     */
    private String buildQueryString(Map<String, String> params) {
        Set<Map.Entry<String, String>> entries = params.entrySet();
        List<Map.Entry<String, String>> listKeys = new ArrayList<>(entries);
        Collections.sort(listKeys, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareEntries(
                        (Map.Entry<String, String>) o1, (Map.Entry<String, String>) o2);
            }

            public int compareEntries(
                    Map.Entry<String, String> lhs, Map.Entry<String, String> rhs) {
                return lhs.getKey().compareTo(rhs.getKey());

            }
        });

        StringBuilder params1 = new StringBuilder();
        for (Map.Entry<String, String> entry : listKeys) {

            params1.append(entry.getKey());
            params1.append("=");
            params1.append(entry.getValue());
        }
        return params1.toString();
    }


    /**
     * Tries the http.agent system property first, then WebView's default user agent. Only if both
     * are empty does it build one from RequestHeaders, the OS release, the channel and the model.
     * Any exception from the lookups is printed and falls through to that fallback.
     */
    private String getUserAgent(Context context) {
        String userAgent = "";

        try {
            userAgent = System.getProperty("http.agent");
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = WebSettings.getDefaultUserAgent(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringBuilder userAgentBuilder = new StringBuilder();
        if (TextUtils.isEmpty(userAgent)) {
            userAgentBuilder.append(RequestHeaders.getUserAgent()).append(Build.VERSION.RELEASE)
                    .append("").append(AppUtils.getChannelName()).append("").append(Build.MODEL)
                    .append("");
            userAgent = userAgentBuilder.toString();
        }

        return RequestHeaders.escapeUnicode(userAgent);
    }

    /**
     * Returns {widthPixels, heightPixels} from the application context's display metrics.
     */
    private int[] getScreenSize(Context context) {
        DisplayMetrics displayMetrics = context.getApplicationContext()
                .getResources().getDisplayMetrics();
        int[] ints = new int[2];
        ints[0] = displayMetrics.widthPixels;
        ints[1] = displayMetrics.heightPixels;
        return ints;
    }

    /**
     * Returns the operator code only when the SIM state is ready; a missing service, any other
     * state or a null code gives an empty string.
     */
    private String getSimOperator(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = "";
        if (telephonyManager != null
                && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
            String sim = telephonyManager.getSimOperator();
            if (sim != null) {
                simOperator = sim;
            }
        }
        return simOperator;
    }

    private String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        InetAddressUtils.isIPv4Address(inetAddress.getHostAddress());
                    }
                }
            }
        } catch (SocketException ignored) {
        }
        return "";
    }

    /**
     * Null or empty input is returned as is. Otherwise the digest bytes are read as a positive
     * BigInteger and written in base 16, which drops leading zero digits. If the algorithm is
     * unavailable, the input itself is returned.
     */
    private String md5(String str) {
        if (str == null || "".equals(str)) {
            return str;
        }
        // the input is returned unchanged when no digest can be made
        String md5 = str;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("");
            messageDigest.update(str.getBytes());
            BigInteger bigInteger = new BigInteger(1, messageDigest.digest());
            md5 = bigInteger.toString(16);
            while (md5.length() < 32) {
                md5 = "" + md5;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return md5;
    }


    //url encode组件
    private String urlEncode(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // URLEncoder turns spaces into plus signs, which are swapped for %20, e.g. "Pixel 5"
        // becomes "Pixel+5" and then "Pixel%205".
        return URLEncoder.encode(str).replace("+", "%20").replace(" ", "");
    }
}
