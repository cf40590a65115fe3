/*
 * Sends one report entity to the collection endpoint. sendReport wraps the entity's JSON string as
 * "data", adds a fixed type of 1 with the app version and platform, and turns off the base URL
 * prefix. It then posts through the inherited request call, whose handlers ignore every outcome.
 */
package com.zaltatro.shortvideoapp.module.record.beauty.report;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SvBeautyReportRequest extends FxProtocolClient {

    public SvBeautyReportRequest(Context context) {
        super(context);

    }

    public void sendReport(SvBeautyReportEntity entity) {
        setPrependBase(false);
        JSONObject json = new JSONObject();
        try {
            json.putOpt("data", entity.toString());
            json.putOpt("type", 1);
            json.putOpt("version", AppInfo.getVersion());
            json.putOpt("platform", AppInfo.getPlatform());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.request("http://report.example/mfx-shortvideo/data/collect", json, new ResponseHandler() {
            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer code, String msg) {

            }

            @Override
            public void onSuccess(String data) {

            }
        });
    }
}
