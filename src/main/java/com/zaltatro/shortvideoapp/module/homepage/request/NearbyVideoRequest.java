/*
 * Sends one page request for nearby works. Position, province and city are kept on the instance by
 * the setters and sent with every later request from it.
 */
package com.zaltatro.shortvideoapp.module.homepage.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短视频-同城页：附近的作品，按页。位置与省市在请求前设置。
 */
public class NearbyVideoRequest extends FxProtocolClient {
    /**
     * Unset coordinates stay 0.0 and are sent as 0, since, unlike CityOpusProtocol, nothing here
     * marks them as unset.
     */
    private double latitude;
    private double longitude;
    private String province;
    private String city;

    public NearbyVideoRequest(Context context) {
        super(context);
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /** useFlag is handed to dispatchAsync as is. */
    public void request(boolean useFlag, int page, int size, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            // put rejects NaN and infinite doubles with JSONException. If that happens, province,
            // city, page and size are all left out and the request still goes out.
            json.put("lat", latitude);
            json.put("lng", longitude);
            // putOpt skips a null value, so an unset province or city is left out, while an empty
            // string is still sent.
            json.putOpt("province", province);
            json.putOpt("city", city);
            json.put("page", page);
            json.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        super.dispatchAsync(useFlag, "https://api.example/mfx-shortvideo/video/nearby/list", json, handler);
    }
}
