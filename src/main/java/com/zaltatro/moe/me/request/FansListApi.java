/*
 * Builds and sends a paged request for a user's fans or followed users through RequestSender; the
 * holder class creates the single instance on the first getInstance call.
 */
package com.zaltatro.moe.me.request;

import com.jalratia.wsing.api.ApiSigner;
import com.jalratia.wsing.api.RequestSender;
import com.jalratia.wsing.api.ResponseCallback;
import com.zaltatro.moe.utils.AppConstants;

import java.util.LinkedHashMap;

public class FansListApi {
    private FansListApi() {}

    public static FansListApi getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final FansListApi INSTANCE = new FansListApi();
    }

    public void requestFansList(String userId, int page_index, int page_size, String type, int requestCode, String requestTag, ResponseCallback callback) {
        String url = "";

        // "listfanss" selects user/fans_list/ and "listfriends" selects user/focus_list/; the id
        // and a slash are then appended, so id 42 gives API_BASE_URL + "user/fans_list/42/". Any
        // other type leaves the prefix empty. The paging values go out as strings, signed together
        // with the URL.
        if (type.equals("listfanss")) {
            url = AppConstants.API_BASE_URL + "user/fans_list/";
        }

        if (type.equals("listfriends")) {
            url = AppConstants.API_BASE_URL + "user/focus_list/";
        }

        url += userId + "/";

        LinkedHashMap<String, String> param = new LinkedHashMap<>();
        param.put("page_index", String.valueOf(page_index));
        param.put("page_size", String.valueOf(page_size));

        RequestSender.requestWithMap(callback, url, ApiSigner.signParams(param, url), requestCode, requestTag);
    }
}
