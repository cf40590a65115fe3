/*
 * Turns a long URL into a share short link: it builds a signed query to the share service, serves
 * the result from the disk cache when present, and otherwise performs a GET and caches any
 * non-empty link returned. The cache key is the hash of the full request URL, so the same input
 * reuses the same entry.
 */
package com.zaltatro.fanxing.core.protocol.share;

import android.net.Uri;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.common.http.HttpClient;
import com.zaltatro.fanxing.core.protocol.DiskCache;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享短链接
 */
public class ShareUrlProtocol {

    public static void fetchShareUrl(String url, final ShareUrlCallback callback) {
        // The signature is computed over the URL as given, spaces included, while the url
        // parameter below has spaces stripped before encoding.
        String md5OfUrl = CacheKeyUtils.md5(url);
        String md5 = CacheKeyUtils.md5("SHARE_SALT_PLACEHOLDER" + md5OfUrl);

        RequestParams params = new RequestParams();
        params.put("cmid", 5);
        params.put("md5", md5);
        params.put("url", Uri.encode(url.replaceAll(" ", "")));

        String realUrl = "https://www.share.example/clientshare/app/?" + params.toString();

        final String cacheKey = CacheKeyUtils.md5(realUrl);
        DiskCache.CacheEntry entry = FxProtocolClient.getCache(cacheKey);
        // A cache hit calls back synchronously on the caller's thread and sends no request.
        if (entry != null && !TextUtils.isEmpty(entry.data)) {
            if (callback != null) {
                callback.onShareUrl(entry.data);
            }
            return;
        }

        HttpClient.get(realUrl, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                deliver(null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    JSONObject jObj = new JSONObject(responseString);
                    // Both status and data are required; a missing one throws and is delivered as
                    // null, and any status other than 1 also delivers null.
                    int status = jObj.getInt("status");
                    String shareUrl = jObj.getString("data");
                    if (status == 1) {
                        deliver(shareUrl);
                    }
                    else {
                        deliver(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    deliver(null);
                }
            }

            // Only non-empty links are cached, so a failure is retried on the next call; the
            // callback runs on every path and receives null on failure.
            private void deliver(String shareUrl){
                if (!TextUtils.isEmpty(shareUrl)) {
                    FxProtocolClient.putCache(cacheKey, shareUrl);
                }
                if (callback != null) {
                    callback.onShareUrl(shareUrl);
                }
            }
        });
    }

    public interface ShareUrlCallback {
        void onShareUrl(String url);
    }


}
