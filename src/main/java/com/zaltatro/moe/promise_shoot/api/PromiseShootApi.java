/*
 * Builds and sends the signed HTTP requests for dating posts and for coser and camerist listings,
 * through one shared instance reached by getInstance. Each method follows the same three steps. It
 * joins AppConstants.API_BASE_URL with an endpoint path, puts the arguments as strings into a
 * LinkedHashMap, and passes that map and the URL to ApiSigner.signParams. It then hands the signed
 * map to RequestSender with the caller's callback, requestId and tag. Listing and fetch calls go
 * through requestWithMap, while subscribe, send and modify go through requestJson.
 */
package com.zaltatro.moe.promise_shoot.api;

import android.text.TextUtils;

import com.jalratia.wsing.api.ApiSigner;
import com.jalratia.wsing.api.RequestSender;
import com.jalratia.wsing.api.ResponseCallback;
import com.zaltatro.moe.utils.AppConstants;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Has no fields, so each call's request depends only on its arguments.
 */
public class PromiseShootApi {
    /**
     * The JVM initialises the holder class only on the first call here, so the instance is created
     * lazily and exactly once, even when threads race.
     */
    public static PromiseShootApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        static final PromiseShootApi INSTANCE = new PromiseShootApi();
    }

    public void listDatingPost(ResponseCallback callback,
                               int pageIndex,
                               int pageSize,
                               int requestId,
                               String tag) {
        String url = AppConstants.API_BASE_URL + "dating/list_dating2_post/";
        // LinkedHashMap keeps keys in insertion order, so the map handed to the signer always
        // lists page_index before page_size.
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("page_index", String.valueOf(pageIndex));
        paramMap.put("page_size", String.valueOf(pageSize));
        Map<String, String> requestParamMap = ApiSigner.signParams(paramMap, url);
        RequestSender.requestWithMap(callback, url, requestParamMap, requestId, tag);
    }

    /**
     * Sends page_index, page_size and is_first, then city only when it is given. favoriteCount is
     * written under the key is_first as its decimal string, so 3 becomes "3".
     */
    public void listCoser(ResponseCallback callback,
                          int pageIndex,
                          int pageSize,
                          String city,
                          int favoriteCount,
                          int moment,
                          int requestId,
                          String tag) {
        String url = AppConstants.API_BASE_URL + "user/list_coser/";
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("page_index", String.valueOf(pageIndex));
        paramMap.put("page_size", String.valueOf(pageSize));
        paramMap.put("is_first", String.valueOf(favoriteCount));
        // TextUtils.isEmpty is true for both null and "", so either value leaves the city key out
        // of the request rather than sending an empty value.
        if (!TextUtils.isEmpty(city)) {
            paramMap.put("city", city);
        }
        Map<String, String> requestParamMap = ApiSigner.signParams(paramMap, url);
        RequestSender.requestWithMap(callback, url, requestParamMap, requestId, tag);
    }

    /**
     * Key order is page_index, page_size, city if non-empty, is_first, then level if non-empty.
     * For example, city "" with level "A" gives four keys and no city.
     */
    public void listCamerist(ResponseCallback callback,
                             int pageIndex,
                             int pageSize,
                             String city,
                             String level,
                             int favoriteCount,
                             int requestId,
                             String tag) {
        String url = AppConstants.API_BASE_URL + "user/list_camerist/";
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("page_index", String.valueOf(pageIndex));
        paramMap.put("page_size", String.valueOf(pageSize));
        if (!TextUtils.isEmpty(city)) {
            paramMap.put("city", city);
        }
        paramMap.put("is_first", String.valueOf(favoriteCount));
        if (!TextUtils.isEmpty(level)) {
            paramMap.put("level", String.valueOf(level));
        }
        Map<String, String> requestParamMap = ApiSigner.signParams(paramMap, url);
        RequestSender.requestWithMap(callback, url, requestParamMap, requestId, tag);
    }

    /**
     * query is put without an empty check, so it is sent as given, unlike the optional city and
     * level of the list calls.
     */
    public void searchCoser(ResponseCallback callback,
                            int pageIndex,
                            int pageSize,
                            String query,
                            int requestId,
                            String tag) {
        String url = AppConstants.API_BASE_URL + "web/user/search_coser/";
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("page_index", String.valueOf(pageIndex));
        paramMap.put("page_size", String.valueOf(pageSize));
        paramMap.put("q", query);
        Map<String, String> requestParamMap = ApiSigner.signParams(paramMap, url);
        RequestSender.requestWithMap(callback, url, requestParamMap, requestId, tag);
    }

    /**
     * Uses the same user/list_coser/ path as listCoser but fixes is_official to "1" and sends no
     * city or is_first. Page 2 of size 20 therefore sends page_index "2", page_size "20" and
     * is_official "1".
     */
    public void listOfficialCoser(ResponseCallback callback,
                                  int pageIndex,
                                  int pageSize,
                                  int requestId,
                                  String tag) {
        String url = AppConstants.API_BASE_URL + "user/list_coser/";
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("page_index", String.valueOf(pageIndex));
        paramMap.put("page_size", String.valueOf(pageSize));
        paramMap.put("is_official", String.valueOf(1));
        Map<String, String> requestParamMap = ApiSigner.signParams(paramMap, url);
        RequestSender.requestWithMap(callback, url, requestParamMap, requestId, tag);
    }

    /**
     * Mirrors listOfficialCoser for the user/list_camerist/ path.
     */
    public void listOfficialCamerist(ResponseCallback callback,
                                     int pageIndex,
                                     int pageSize,
                                     int requestId,
                                     String tag) {
        String url = AppConstants.API_BASE_URL + "user/list_camerist/";
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("page_index", String.valueOf(pageIndex));
        paramMap.put("page_size", String.valueOf(pageSize));
        paramMap.put("is_official", String.valueOf(1));
        Map<String, String> requestParamMap = ApiSigner.signParams(paramMap, url);
        RequestSender.requestWithMap(callback, url, requestParamMap, requestId, tag);
    }

    /**
     * dating_type goes first in the map, ahead of the paging keys.
     */
    public void listDating(ResponseCallback callback,
                           int datingType,
                           int pageIndex,
                           int pageSize,
                           int requestId,
                           String tag) {
        String url = AppConstants.API_BASE_URL + "dating/list_dating2/";
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("dating_type", String.valueOf(datingType));
        paramMap.put("page_index", String.valueOf(pageIndex));
        paramMap.put("page_size", String.valueOf(pageSize));
        Map<String, String> requestParamMap = ApiSigner.signParams(paramMap, url);
        RequestSender.requestWithMap(callback, url, requestParamMap, requestId, tag);
    }

    /**
     * Unlike the listing calls, the signed map is sent with requestJson. The id is an int here,
     * while modifyDating and getDating take a long.
     */
    public void subscribeDating(ResponseCallback callback,
                                int datingId,
                                int requestId,
                                String tag) {
        String url = AppConstants.API_BASE_URL + "dating/subscribe_dating2/";
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("dating_id", String.valueOf(datingId));
        RequestSender.requestJson(callback, url, ApiSigner.signParams(paramMap, url), requestId, tag);
    }

    /**
     * Every field is put without a null or empty check, so all seven keys are present in this
     * order. otherId is sent as its decimal string.
     */
    public void sendDating(ResponseCallback callback,
                           int datingType,
                           String title,
                           String content,
                           String images,
                           String city,
                           String time,
                           int otherId,
                           int requestId,
                           String tag) {
        String url = AppConstants.API_BASE_URL + "dating/send_dating2/";
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("dating_type", String.valueOf(datingType));
        paramMap.put("title", title);
        paramMap.put("content", content);
        paramMap.put("images", images);
        paramMap.put("city", city);
        paramMap.put("time", time);
        paramMap.put("other_id", String.valueOf(otherId));
        RequestSender.requestJson(callback, url, ApiSigner.signParams(paramMap, url), requestId, tag);
    }

    /**
     * Sends dating_id plus content, images, city and time; no dating_type, title or other_id key
     * is part of a modify request.
     */
    public void modifyDating(ResponseCallback callback,
                             long datingId,
                             String content,
                             String images,
                             String city,
                             String time,
                             int requestId,
                             String tag) {
        String url = AppConstants.API_BASE_URL + "dating/modify_dating2/";
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("dating_id", String.valueOf(datingId));
        paramMap.put("content", content);
        paramMap.put("images", images);
        paramMap.put("city", city);
        paramMap.put("time", time);
        RequestSender.requestJson(callback, url, ApiSigner.signParams(paramMap, url), requestId, tag);
    }

    /**
     * Uses requestWithMap like the listing calls; a long id such as 123 becomes "123".
     */
    public void getDating(ResponseCallback callback,
                          long datingId,
                          int requestId,
                          String tag) {
        String url = AppConstants.API_BASE_URL + "dating/get_dating2/";
        LinkedHashMap<String, String> paramMap = new LinkedHashMap<>();
        paramMap.put("dating_id", String.valueOf(datingId));
        Map<String, String> requestParamMap = ApiSigner.signParams(paramMap, url);
        RequestSender.requestWithMap(callback, url, requestParamMap, requestId, tag);
    }
}
