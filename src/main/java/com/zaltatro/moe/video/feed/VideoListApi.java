/*
 * A lazily created singleton that builds, signs and sends the video list request.
 */
package com.zaltatro.moe.video.feed;

import com.zaltatro.moe.utils.AppConstants;
import com.jalratia.wsing.api.ApiSigner;
import com.jalratia.wsing.api.RequestSender;
import com.jalratia.wsing.api.ResponseCallback;

import java.util.LinkedHashMap;

public class VideoListApi {

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization ensures a single instance even across threads.
     */
    private static class InstanceHolder {
        static final VideoListApi INSTANCE = new VideoListApi();
    }

    public static VideoListApi getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 请求帖子列表
     */
    public void requestVideoList(String postId, int requestId,String requestTag, ResponseCallback callback) {

        String url = String.format("%s%s", AppConstants.API_BASE_URL, "circle/list_video/");

        // The only parameter, watched_video, is signed together with the url. requestId,
        // requestTag and the callback are passed straight through to RequestSender.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("watched_video",  postId);
        RequestSender.requestWithMap(callback, url, ApiSigner.signParams(params, url), requestId,requestTag);

    }
}
