/*
 * Builds signed search requests against the app's API base URL and hands them to the shared
 * request sender. Each search method joins the base URL with its endpoint path and puts the query
 * and paging values into an insertion-ordered map. It signs that map together with the URL, then
 * passes the callback, request type and tag through unchanged, so the caller's callback receives
 * the response.
 */
package com.zaltatro.moe.search.api2;

import com.jalratia.wsing.api.ApiSigner;
import com.jalratia.wsing.api.RequestSender;
import com.jalratia.wsing.api.ResponseCallback;
import com.zaltatro.moe.utils.AppConstants;

import java.util.LinkedHashMap;

public class SearchApi {

    public SearchApi() {
    }

    /**
     * Returns the one instance held by the nested holder class, which the JVM creates on first
     * access without explicit locking.
     */
    public static SearchApi getInstance() {
        return SingletonHolder.instance;
    }

    public void searchUser(String q, int pageSize, int pageIndex, int requestType, String TAG, ResponseCallback callback) {
        String url = String.format("%s%s", AppConstants.API_BASE_URL, "search/user_info/");
        // A LinkedHashMap keeps insertion order, so the params are iterated as q, page_index,
        // page_size when they are signed and sent.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("q", q);
        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(pageSize));
        RequestSender.requestWithParams(callback, url, ApiSigner.signParams(params, url), requestType, TAG);
    }

    public void searchBlockPost(String q, int pageSize, int pageIndex, int requestType, String TAG, ResponseCallback callback) {
        String url = String.format("%s%s", AppConstants.API_BASE_URL, "search/block_post/");
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("q", q);
        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(pageSize));
        RequestSender.requestWithParams(callback, url, ApiSigner.signParams(params, url), requestType, TAG);
    }

    private static class SingletonHolder {
        static final SearchApi instance = new SearchApi();
    }
}
