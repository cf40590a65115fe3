package com.jalratia.wsing.api;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * requestIndex is the reqCode passed when the request was sent.
 */
public interface ResponseCallback {

    void onSuccess(JSONObject jsonObject, int requestIndex);

    /**
     * Implementers override either this or onError6, the other name the logics use for it.
     */
    default void onError(VolleyError volleyError, int requestIndex) {
        onError6(volleyError, requestIndex);
    }

    default void onError6(VolleyError volleyError, int requestIndex) {
    }
}
