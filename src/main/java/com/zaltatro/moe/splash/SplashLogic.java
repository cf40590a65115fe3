/*
 * Logic object that registers as a ResponseCallback for splash requests; both response handlers
 * have empty bodies, so results and errors are dropped.
 */
package com.zaltatro.moe.splash;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.base.BaseLogic;

import org.json.JSONObject;

public class SplashLogic extends BaseLogic implements ResponseCallback {

    public SplashLogic(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    @Override
    public void onSuccess(JSONObject response, int requestCode) {

    }

    @Override
    public void onError6(VolleyError error, int requestCode) {

    }

}
