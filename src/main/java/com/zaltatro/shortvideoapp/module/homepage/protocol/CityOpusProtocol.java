/*
 * Builds the paged request body for the same-city video list and sends it in the background
 * through the inherited client. The setters store position and region codes on the instance, so
 * they must be called before fetch. The stored values stay in effect for every later fetch on the
 * same object.
 */
package com.zaltatro.shortvideoapp.module.homepage.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同城视频列表。A position is sent only when the caller set one; the city and province codes
 * only when they are not empty.
 */
public class CityOpusProtocol extends FxProtocolClient {

    /**
     * NaN marks an unset coordinate. fetch sends the position only when both longitude and
     * latitude are set, so setting just one of them sends neither.
     */
    private double longitude = Double.NaN;
    private double latitude = Double.NaN;
    private String cityCode;
    private String provinceCode;

    public CityOpusProtocol(Context context) {
        super(context);
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public void fetch(boolean isCache, int page, int pageSize, final ResponseHandler k) {
        JSONObject json = new JSONObject();
        try {
            json.put("page", page);
            json.put("size", pageSize);
            if (!Double.isNaN(longitude) && !Double.isNaN(latitude)) {
                json.put("longitude", longitude);
                json.put("latitude", latitude);
            }
            // TextUtils.isEmpty treats null and "" alike, so a cleared code is simply left out of
            // the body.
            if (!TextUtils.isEmpty(cityCode)) {
                json.put("cityCode", cityCode);
            }
            if (!TextUtils.isEmpty(provinceCode)) {
                json.put("provinceCode", provinceCode);
            }
        } catch (JSONException e) {
            // A put throws only for a non-finite number, such as an infinite coordinate; the keys
            // after it are then left out and the request still goes out.
            e.printStackTrace();
        }
        setPrependBase(false);
        // isCache is negated before it is handed on, and setPrependBase(false) is set on every
        // call just before the request.
        super.requestInBackground(!isCache, "https://api.example/mfx-shortvideo/video/city/list", json, k);
    }
}
