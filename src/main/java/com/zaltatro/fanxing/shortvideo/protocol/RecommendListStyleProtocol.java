/*
 * Loads one page of list-style recommended short videos and times each load with the
 * APM_SHORT_MAIN_RECOMMEND_TAB_TIME tracker, tagged from=category. loadPage builds the body,
 * starts the timer, then wraps the caller's handler so that each outcome reaches the caller and
 * also closes the timer through sendApmEnd. The tracker constants are enum singletons also used by
 * RecommendVideoProtocol, so loads from the two classes act on the same timer.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.apm.ApmDataEnum;
import com.zaltatro.fanxing.core.common.logger.Logger;
import com.zaltatro.fanxing.core.common.user.UserInfoManager;
import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.PagedProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取短视频推荐tab列表
 *
 */
public class RecommendListStyleProtocol extends FxProtocolClient implements PagedProtocol {

    public RecommendListStyleProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.RECOMMEND_LIST_STYLE;
    }

    @Override
    public void loadPage(boolean isCache, int p, int ps, final ResponseHandler k) {

        JSONObject json = new JSONObject();
        try {
            json.put("page", p);
            json.put("size", ps);
            json.put("device", getHost());
            // Anonymous requests leave out the kugouId key instead of sending an empty value.
            if (UserInfoManager.isLogin()) {
                json.put("kugouId", UserInfoManager.getKugouId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);

        // The timer starts before the request is issued, so the measured span includes the request
        // round trip.
        ApmDataEnum.APM_SHORT_MAIN_RECOMMEND_TAB_TIME.startTimeConsuming();
        ApmDataEnum.APM_SHORT_MAIN_RECOMMEND_TAB_TIME.addParams("from","category");

        super.requestInBackground(!isCache, "https://api.example/shortvideo/recommend/video/liststyle/recommend", json, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                // On success the timer is closed before the caller's handler runs; the two failure
                // paths below forward to the caller first and record afterwards.
                sendApmEnd(true, getErrorCode(), 200001);
                if (k != null) {
                    k.onSuccess(response);
                }
            }

            @Override
            public void onNetworkError() {
                if (k != null) {
                    k.onNetworkError();
                }
                sendApmEnd(false, getErrorCode(), 600001);
            }

            @Override
            public void onFail(Integer cod, String msg) {
                if (k != null) {
                    k.onFail(cod, msg);
                }
                // cod is unboxed to int for sendApmEnd, so a null code throws here after the
                // caller has already been notified.
                sendApmEnd(false, getErrorCode(), cod);
            }
        });

    }
    private void sendApmEnd(boolean isSuc , String errorMsg , int errorCode){
        Logger.debug("FxHttp","sendApmEnd: " + isSuc);
        // Nothing is recorded unless the timer is reported running. On failure the timing sample
        // is removed, and a failed rate sample is built in startRate, addError, end order.
        if(ApmDataEnum.APM_SHORT_MAIN_RECOMMEND_TAB_TIME.isRunning()){
            //耗时
            if(isSuc){
                ApmDataEnum.APM_SHORT_MAIN_RECOMMEND_TAB_TIME.end();
            }else{
                ApmDataEnum.APM_SHORT_MAIN_RECOMMEND_TAB_TIME.remove();
                //成功率
                ApmDataEnum.APM_SHORT_MAIN_RECOMMEND_TAB_RATE.startRate(false);
                ApmDataEnum.APM_SHORT_MAIN_RECOMMEND_TAB_RATE.addError(errorMsg, "01", errorCode);
                ApmDataEnum.APM_SHORT_MAIN_RECOMMEND_TAB_RATE.end();
            }
        }
    }
}
