package com.jalratia.wsing.api;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * requestIndex is the reqCode passed when the request was sent.
 */
public interface ResponseCallback {

    void onSuccess(JSONObject jsonObject, int requestIndex);

    void onError(VolleyError volleyError, int requestIndex);
}
