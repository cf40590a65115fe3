/*
 * Asks a tips service for search suggestions with a plain HTTP GET rather than FxProtocolClient's
 * background request. searchTip builds a JSON object of parameters, buildParams flattens it into a
 * URL-encoded query string, and the raw text response goes to the caller's ResponseHandler. The
 * music tip count comes from the caller, while the MV and album tip counts are fixed at 2.
 */
package com.zaltatro.fanxing.shortvideo.search.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.http.HttpClient;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.net.URLEncoder;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTipProtocol extends FxProtocolClient {

    public SearchTipProtocol(Context context) {
        super(context);
        setPrependBase(false);
    }

    public void searchTip(String keyword, int musicTipCount, final ResponseHandler handler) {
        JSONObject params = new JSONObject();
        try {
            params.put("keyword", keyword);
            // Only keyword and musicTipCount vary between calls; isGbk and the two other counts
            // are the same on every call.
            params.put("isGbk", 0);
            params.put("MusicTipCount", musicTipCount);
            params.put("MVTipCount", 2);
            params.put("AlbumTipCount", 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The query string is appended to the URL by hand, so buildParams has to produce the
        // encoded key=value pairs.
        HttpClient.get("http://tips.example/getSearchTip?" + buildParams(params), new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String s, Throwable throwable) {
                // Any failure is reported with its status code and the fixed message onFailure;
                // the response body and the throwable are not passed on.
                handler.onFail(statusCode, "onFailure");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // Only status 200 reaches handler.onSuccess; for any other success status the
                // handler gets no callback.
                if (statusCode == 200) {
                    handler.onSuccess(responseString);
                }
            }
        });

    }

    /**
     * A null query is replaced by an empty object, which gives an empty query string. Each value
     * is read with optString, URL-encoded and stored in RequestParams, whose toString joins the
     * pairs as key=value separated by &.
     */
    private String buildParams(JSONObject query) {
        if (query == null) {
            query = new JSONObject();
        }
        Iterator<?> it = query.keys();
        RequestParams params = new RequestParams();
        while (it.hasNext()) {
            String key = (String) it.next();
            params.put(key, URLEncoder.encode(query.optString(key)));
        }
        return params.toString();
    }
}
