/*
 * Two helpers for video URLs. parseSize turns a "WxH" string into a width and height, each at
 * least 1. resolveVideoUrl requests a URL on a new background thread without following redirects:
 * a 302 with a Location header gives a redirect URL, a 200 gives the message from its JSON body,
 * and any other status or any exception gives a failure. Callbacks run on that worker thread, so
 * UI work in them has to be posted to the main thread.
 */
package com.zaltatro.moe.video.util;

import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * 视频地址解析工具
 */

public class VideoUrlUtils {

    /**
     * E.g. "1280x720" gives {1280, 720}; null, "abc" or "1280x" (which splits into one part) give
     * {1, 1}.
     */
    public static int[] parseSize(String size) {
        int[] result = new int[2];
        if (!TextUtils.isEmpty(size)) {
            String[] sizelist = size.split("x");
            if (sizelist.length == 2) {
                try {
                    result[0] = Integer.parseInt(sizelist[0]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                try {
                    result[1] = Integer.parseInt(sizelist[1]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        // Values of 0 or less, including unparsable parts, become 1, e.g. "0x720" gives {1, 720},
        // so callers can divide by either value.
        if (result[0] <= 0) {
            result[0] = 1;
        }
        if (result[1] <= 0) {
            result[1] = 1;
        }
        return result;
    }

    public interface ResolveCallback {

        void onRedirect(String redirectUrl);

        void onMessage(String message);

        void onFailure();
    }


    public static void resolveVideoUrl(final String realVideoUrl, final ResolveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    String url = realVideoUrl;
                    if (KGLog.isDebug()) {
                        KGLog.d("VideoUtils", "访问地址:" + url);
                    }
                    URL urls = new URL(url);
                    conn = (HttpURLConnection) urls.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("accept", "*/*");
                    conn.setRequestProperty("connection", "Keep-Alive");
                    // Redirects are not followed so the 302 reaches this code and its Location
                    // header can be read.
                    conn.setInstanceFollowRedirects(false);
                    conn.connect();
                    int responseCode1 = conn.getResponseCode();
                    // A 200 reply is read as a JSON object and its "message" is reported, with a
                    // default text when the key is missing; a body that is not JSON throws and
                    // ends in onFailure.
                    if (responseCode1 == 200) {
                        BufferedReader br = null;
                        StringBuilder result = new StringBuilder();
                        String line = "";

                        InputStream stream = conn.getInputStream();
                        br = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
                        while ((line = br.readLine()) != null) {
                            result.append(line).append("\r\n");
                        }

                        br.close();

                        String resultJson = result.toString();
                        if (KGLog.isDebug()) {
                            KGLog.d("302 resultJson :" + resultJson);
                        }
                        String msg = new JSONObject(resultJson).optString("message", "文件不存在");

                        if (callback != null) {
                            callback.onMessage(msg);
                        }
                    } else if (responseCode1 == HttpURLConnection.HTTP_MOVED_TEMP) {
                        String location = conn.getHeaderField("Location");
                        if (KGLog.isDebug()) {
                            KGLog.d("VideoUtils", "location :" + location);
                        }
                        if (!TextUtils.isEmpty(location)) {
                            Uri uri = Uri.parse(url);
                            String videoHash = uri.getQueryParameter("hash");
                            if (KGLog.isDebug()) {
                                KGLog.d("VideoUtils", "videoHash :" + videoHash);
                            }
                            if (!TextUtils.isEmpty(videoHash)) {
                                location = String.format("%s%s%s=%s", location, location.contains("?") ? "&" : "?", "videoHash", videoHash);
                            }
                            if (callback != null) {
                                callback.onRedirect(location);
                            }
                        } else {
                            if (callback != null) {
                                // A 302 without a Location reports an empty message rather than a
                                // failure.
                                callback.onMessage("");
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }

                } catch (Exception e) {
                    if (KGLog.isDebug()) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        callback.onFailure();
                    }
                } finally {
                    // Runs on every path, including after an exception, so the connection is
                    // released.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }).start();
    }
}
