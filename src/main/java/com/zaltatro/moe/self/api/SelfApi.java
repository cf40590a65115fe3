/*
 * Builds self-page request URLs on AppConstants.API_BASE_URL and sends them through RequestSender,
 * passing page and source through unchanged. The single instance sits in a holder class, so it is
 * only created on the first getInstance call. Two of the calls sign their parameters with
 * ApiSigner; reportActive sends an empty, unsigned map.
 */
package com.zaltatro.moe.self.api;

import com.jalratia.wsing.api.ApiSigner;
import com.jalratia.wsing.api.RequestSender;
import com.jalratia.wsing.api.ResponseCallback;
import com.zaltatro.moe.utils.AppConstants;

import java.util.LinkedHashMap;
import java.util.Map;

public class SelfApi {

    private static class SingletonHolder {
        static final SelfApi INSTANCE = new SelfApi();
    }

    public static SelfApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void reportActive(int page, String source, ResponseCallback responseCallback) {
        String url = String.format("%s%s", AppConstants.API_BASE_URL, "user/report_active/");
        Map<String, String> requestParams = new LinkedHashMap<>();
        RequestSender.requestWithMap(responseCallback, url, requestParams, page, source);
    }

    public void loadHotCoserAndBlock(String uid, int page, String source, ResponseCallback responseCallback) {
        // The uid forms a path segment, e.g. base + "user/hot_coser_and_block/" + uid + "/", and
        // the signed map comes from that full URL.
        String url = String.format("%s%s%s%s", AppConstants.API_BASE_URL, "user/hot_coser_and_block/", uid, "/");
        Map<String, String> requestParams = ApiSigner.signUrl(url);
        RequestSender.requestWithMap(responseCallback, url, requestParams, page, source);
    }

    /**
     * pageIndex and pageSize become the query's page_index and page_size, while page and source go
     * only to RequestSender.
     */
    public void loadAttendUserPosts(ResponseCallback responseCallback, int pageIndex, int pageSize, int page, String source) {
        String url = AppConstants.API_BASE_URL + "circle/list_attend_user_post/";
        // A LinkedHashMap keeps page_index before page_size when the map is signed.
        LinkedHashMap<String, String> requestParam = new LinkedHashMap<>();
        requestParam.put("page_index", String.valueOf(pageIndex));
        requestParam.put("page_size", String.valueOf(pageSize));
        Map<String, String> params = ApiSigner.signParams(requestParam, url);
        RequestSender.requestWithMap(responseCallback, url, params, page, source);

    }
}
