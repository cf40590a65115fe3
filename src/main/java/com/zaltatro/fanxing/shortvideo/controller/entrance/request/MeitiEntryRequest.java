/*
 * Sends the device and app description that the beauty entry config is fetched with, and passes
 * the reply to the caller's handler. The body carries model, app version and platform, a cpu field
 * built from the hardware and board names, and optional detailed cpu info.
 */
package com.zaltatro.fanxing.shortvideo.controller.entrance.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.AppInfo;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideo.common.helper.SvDeviceInfoHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MeitiEntryRequest extends FxProtocolClient {

    public MeitiEntryRequest(Context context) {
        super(context);
    }

    public void sendRequest(ResponseHandler responseHandler) {
        JSONObject params = new JSONObject();
        try {
            // putOpt skips a pair whose value is null, so a missing field is left out rather than
            // failing the request.
            params.putOpt("model", Build.MODEL);
            params.putOpt("version", AppInfo.getVersion());
            params.putOpt("platform", AppInfo.getPlatform());
            // The hardware and board strings are joined with no separator.
            params.putOpt("cpu", Build.HARDWARE + Build.BOARD);
            String cpu = SvDeviceInfoHelper.getInstance().getString("cpu_info");
            if (!TextUtils.isEmpty(cpu)) {
                // Added only when the device info helper returns a non-empty value.
                params.putOpt("cpuinfo", cpu);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        super.requestBackground("http://api.example/mfx-shortvideo/record/meiti/entry", params, responseHandler);
    }
}
