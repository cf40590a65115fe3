/*
 * Posts ad events to the short video ad endpoint as JSON holding the event type and a device
 * identifier, through the base protocol client's background request. A successful report of event
 * type "0" is recorded both in a static flag and in shared preferences. Failures are dropped.
 */
package com.zaltatro.shortvideoapp.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;
import com.zaltatro.shortvideo.common.app.AppContextHolder;
import com.zaltatro.shortvideo.common.base.AppContext;
import com.zaltatro.shortvideo.common.utils.CacheKeyUtils;
import com.zaltatro.shortvideo.common.utils.DeviceUtil;
import com.zaltatro.shortvideo.common.utils.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AdEventReporter extends FxProtocolClient {

    /**
     * Per process only: set after a successful "0" report and lost on restart, while the
     * preference written beside it persists.
     */
    private static boolean eventTypeZeroSent;

    public AdEventReporter(Context context) {
        super(context);
        // Turned off in the constructor, before any request, since postAdEvent passes a complete
        // URL.
        setPrependBase(false);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.SV_AD_EVENT;
    }


    public static void report(String eventType) {
        // Each report builds a new client on the application context, so callers need no Context
        // of their own.
        new AdEventReporter(AppContextHolder.getContext()).postAdEvent(eventType);
    }

    public void postAdEvent(final String eventType) {
        JSONObject jsonObject = new JSONObject();
        // If put throws, the request is still sent with whatever fields were added before the
        // failure.
        try {
            jsonObject.put("event_type", eventType);
            jsonObject.put("imei", DeviceUtil.getDeviceIdentifierFor(AppContext.getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        super.requestBackground("https://api.example/mfx-shortvideo/ad/event", jsonObject, new ResponseHandler() {
            @Override
            public void onSuccess(String responseContent) {
                if (TextUtils.equals(eventType, "0")) {
                    eventTypeZeroSent = true;
                    SharedPreferencesUtil.put(AppContextHolder.getContext(), "sv_ad_event_type_0", true);
                }
            }

            @Override
            public void onFail(Integer errorCode, String message) {
            }

            @Override
            public void onNetworkError() {
                // Network errors go through onFail with code 600001, so both cases end in the
                // same handler.
                onFail(600001, "当前没有网络,请检查网络设置");
            }
        });
    }

}
