/*
 * Sends the registration-password step with from_login set, using only requestCode 1. A successful
 * reply that carries data has its reg_pass and check copied into the UIGeter's str1 and str2
 * before result 2 is sent. Any other reply gives result 1.
 */
package com.zaltatro.moe.login.presenter;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.login.api2.LoginApi;

import org.json.JSONObject;

public class MobileRegPassRequest extends BaseLogic implements ResponseCallback {

    public MobileRegPassRequest(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public void regPass(String mobile, String captcha, String pass) {
        // The arguments are reordered here: LoginApi.mobileRegPass takes pass before captcha,
        // while this method takes captcha first.
        LoginApi.getInstance().mobileRegPass(this, true, mobile, pass, captcha, 1, this.tag);
    }

    @Override
    public void onSuccess(JSONObject object, int requestCode) {
        UIGeter geter = ResponseParser.getInstance().parse(object);
        if (requestCode == 1) {
            JSONObject data = object.optJSONObject("data");
            if (geter.isSuccess() && data != null) {
                // optString returns an empty string when a key is missing, so str1 and str2 are
                // set even if the server omits these fields.
                geter.setStr1(data.optString("reg_pass"));
                geter.setStr2(data.optString("check"));
                notifyResult(geter, 2);
            } else {
                notifyResult(geter, 1);
            }
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        if (requestCode == 1) {
            notifyError(getErrorMessage(error), 1);
        }
    }
}
