/*
 * Sends one paged list request to a fixed path under the app's API base URL and hands the result
 * to the caller's callback.
 */
package com.zaltatro.moe.district.api;

import com.jalratia.wsing.api.RequestSender;
import com.jalratia.wsing.api.ResponseCallback;
import com.zaltatro.moe.utils.AppConstants;

import java.util.LinkedHashMap;

public class DistrictApi {

    /**
     * All three ints are sent as decimal strings, and requestCode and tag go to RequestSender
     * unchanged.
     */
    public static void requestBlockList(int is_header, int page_index, int page_size,
                                        int requestCode,String tag,
                                        ResponseCallback responseCallback) {
        String requestUrl= AppConstants.API_BASE_URL+"circle/list_block_rec/";
        // LinkedHashMap keeps insertion order, so the parameters reach RequestSender as is_header,
        // page_index, page_size.
        LinkedHashMap<String, String> stringStringLinkedHashMap = new LinkedHashMap<>();
        stringStringLinkedHashMap.put("is_header", String.valueOf(is_header));
        stringStringLinkedHashMap.put("page_index", String.valueOf(page_index));
        stringStringLinkedHashMap.put("page_size", String.valueOf(page_size));
        RequestSender.requestWithParams(responseCallback, requestUrl,stringStringLinkedHashMap ,requestCode,tag);

    }
}
