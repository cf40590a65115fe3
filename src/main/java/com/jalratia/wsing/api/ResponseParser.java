/*
 * Turns a JSON response body into a UIGeter holding a success flag, a message and a return code,
 * reading one of two field layouts; callers share one instance.
 */
package com.jalratia.wsing.api;

import com.jalratia.wsing.base.UIGeter;

import org.json.JSONObject;

public class ResponseParser {
    private static ResponseParser instance = new ResponseParser();

    public static ResponseParser getInstance() {
        return instance;
    }

    private ResponseParser() {
    }

    public UIGeter parse(JSONObject json) {
        UIGeter geter = new UIGeter();
        // Without a usable "success" field, status_code 0 means success; if status_code is missing
        // too, the flag is false (default -1) yet the stored code is 0.
        if (json.isNull("success")) {
            geter.setSuccess(json.optInt("status_code", -1) == 0 ? true : false);
            geter.setMessage(json.optString("message"));
            geter.setReturnCode(json.optInt("status_code"));
        } else {
            geter.setSuccess(json.optBoolean("success"));
            geter.setMessage(json.optString("message"));
            // code defaults to -1 when absent.
            geter.setReturnCode(json.optInt("code", -1));
        }

        return geter;
    }
}
