/*
 * Builds and sends the subject and circle API calls that the loaders use. Each method joins
 * AppConstants.API_BASE_URL with an endpoint path, collects query values in a LinkedHashMap and
 * adds a signature through ApiSigner. It then passes everything to RequestSender with the caller's
 * request code and tag, so the ResponseCallback can tell which call a response belongs to.
 */
package com.zaltatro.moe.subject.request;

import com.jalratia.wsing.api.ApiSigner;
import com.jalratia.wsing.api.RequestSender;
import com.jalratia.wsing.api.ResponseCallback;
import com.zaltatro.moe.utils.AppConstants;

import java.util.LinkedHashMap;

public class SubjectRequest {

    /**
     * Holder idiom: the single instance is created on the first getInstance call, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static class SingletonHolder {
        static final SubjectRequest INSTANCE = new SubjectRequest();
    }

    public static SubjectRequest getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /*
    获取cos部落列表
     */
    public void listCosBlock(int pageIndex, int pageSize, int requestCode, String requestTag, ResponseCallback callback) {
        // The signed parameters are built from the URL alone, with no query values of their own.
        String url = String.format("%s%s", AppConstants.API_BASE_URL, "circle/list_cos_block/");
        LinkedHashMap<String, String> likeParams = ApiSigner.signUrl(url);
        RequestSender.requestWithMap(callback, url, likeParams, requestCode, requestTag);
    }

    /*
    获取活动列表
     */
    public void listActivity(int pageIndex, int pageSize, int requestCode, String requestTag, ResponseCallback callback) {
        String url = String.format("%s%s", AppConstants.API_BASE_URL, "circle/list_activity/");
        // Insertion order is kept, so the parameters reach ApiSigner as page_index then page_size.
        LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
        mParams.put("page_index", String.valueOf(pageIndex));
        mParams.put("page_size", String.valueOf(pageSize));
        LinkedHashMap<String, String> likeParams = ApiSigner.signParams(mParams, url);
        RequestSender.requestWithMap(callback, url, likeParams, requestCode, requestTag);
    }

    /*
    话题搜索
     */
    public void searchBlockTopic(String keyword, int pageIndex, int pageSize, int requestCode, String requestTag, ResponseCallback callback) {
        String url = String.format("%s%s", AppConstants.API_BASE_URL, "search/block_topic/");
        LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
        // The raw keyword goes in as q, and ApiSigner.signParams receives it along with the paging
        // values.
        mParams.put("q", keyword);
        mParams.put("page_index", String.valueOf(pageIndex));
        mParams.put("page_size", String.valueOf(pageSize));
        LinkedHashMap<String, String> likeParams = ApiSigner.signParams(mParams, url);
        RequestSender.requestWithMap(callback, url, likeParams, requestCode, requestTag);
    }

    /*
    热门话题列表
     */
    public void listHotTopic(int pageSize, int requestCode, String requestTag, ResponseCallback callback) {
        String url = String.format("%s%s", AppConstants.API_BASE_URL, "topic/list_hot_topic/");
        LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
        mParams.put("page_size", String.valueOf(pageSize));
        // Unlike the other calls, the signature is built from the parameters only, without the
        // URL.
        LinkedHashMap<String, String> likeParams = ApiSigner.addSignature(mParams);
        RequestSender.requestWithMap(callback, url, likeParams, requestCode, requestTag);
    }

    /*
    推荐话题
     */
    public void listRecTopic(int requestCode, String requestTag, ResponseCallback callback) {
        String url = String.format("%s%s", AppConstants.API_BASE_URL, "topic/list_rec_topic/");
        // Takes no paging values; the signed map comes from the URL alone.
        LinkedHashMap<String, String> likeParams = ApiSigner.signUrl(url);
        RequestSender.requestWithMap(callback, url, likeParams, requestCode, requestTag);
    }

    /*
    话题活动下列表
     */
    public void listAppointmentPost(int pageIndex, int pageSize, int requestCode, String requestTag, ResponseCallback callback) {
        String url = String.format("%s%s", AppConstants.API_BASE_URL, "circle/list_appointment_post/");
        // Same paging parameters and signing as the activity list, sent to the appointment post
        // endpoint.
        LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
        mParams.put("page_index", String.valueOf(pageIndex));
        mParams.put("page_size", String.valueOf(pageSize));
        LinkedHashMap<String, String> likeParams = ApiSigner.signParams(mParams, url);
        RequestSender.requestWithMap(callback, url, likeParams, requestCode, requestTag);
    }

}
