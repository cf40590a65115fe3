/*
 * Singleton that builds the splash screen's request URLs and passes each to RequestSender with the
 * parameter map from ApiSigner.signUrl. Each method hands requestCode and tag through so the
 * callback can tell responses apart.
 */
package com.zaltatro.moe.splash;

import android.os.Build;

import com.jalratia.wsing.api.ApiSigner;
import com.jalratia.wsing.api.RequestSender;
import com.jalratia.wsing.api.ResponseCallback;
import com.zaltatro.moe.utils.AppConstants;

import java.util.LinkedHashMap;
import java.util.Map;

public class SplashApi {
    /**
     * Holder idiom: the instance is created when getInstance first loads this class, and JVM class
     * initialisation makes that happen once.
     */
    private static class InstanceHolder{
        static final SplashApi INSTANCE = new SplashApi();
    }

    private SplashApi() {
    }

    public static SplashApi getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * The callback comes first here but last in the other request methods.
     */
    public void requestAreaList(ResponseCallback callback, int requestCode, String tag){
        final String url = AppConstants.API_BASE_URL + "common/area_list/";
        RequestSender.requestWithMap(callback, url, (Map) ApiSigner.signUrl(url), requestCode, tag);
    }

    public void requestDecodeMode(int requestCode, String tag, ResponseCallback callback){
        // The system property moe.decode.mode.url points it elsewhere, e.g. at a local server.
        String url = System.getProperty("moe.decode.mode.url", "http://shortvideo.example/mfx-shortvideo/conf/video/decode-mode");

        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("model", Build.MODEL);
        params.put("version", "20272");
        params.put("platform", "13");
        RequestSender.requestWithMap(callback, url, (Map) ApiSigner.signUrl(url), requestCode, tag);
    }

    /**
     * Each method sends the request and returns; results arrive only through the callback.
     */
    public void requestCoverList(int requestCode, String tag, ResponseCallback callback){
        final String url = AppConstants.API_BASE_URL + "cover/list_cover/";
        RequestSender.requestWithMap(callback, url, (Map) ApiSigner.signUrl(url), requestCode, tag);
    }

    public void requestMoveStatus(int requestCode, String tag, ResponseCallback callback){
        final String url = AppConstants.API_BASE_URL + "circle/move_status/";
        RequestSender.requestWithMap(callback, url, (Map) ApiSigner.signUrl(url), requestCode, tag);
    }

    /**
     * 闪屏页 配置请求
     */
    public void requestAppConfig(int requestCode, String tag, ResponseCallback callback) {
        final String url = AppConstants.API_BASE_URL + "common/app_config/0/";

        RequestSender.requestWithMap(callback, url, (Map) ApiSigner.signUrl(url), requestCode, tag);
    }
}
