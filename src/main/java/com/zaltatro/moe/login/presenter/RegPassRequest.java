/*
 * Handles phone registration in two steps. requestCaptcha asks for a code with purpose 1 on
 * requestCode 1, and regPass submits the number, password and captcha on requestCode 2 without
 * from_login. Captcha replies become results 3 or 4 through handleRegCheck. A registration reply
 * that succeeds with data puts reg_pass and check into str1 and str2 and reports 2; any other
 * reply reports 1.
 */
package com.zaltatro.moe.login.presenter;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.login.api2.LoginApi;

import org.json.JSONObject;

public class RegPassRequest extends BaseLogic implements ResponseCallback {

    public RegPassRequest(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * 请求验证码
     */
    public void requestCaptcha(String mobile) {
        LoginApi.getInstance().sendCaptcha(this, mobile, 1, 1, tag);
    }


    public void regPass(String mobile, String pass, String captcha) {
        // fromLogin is false here, so LoginApi leaves the from_login key out.
        LoginApi.getInstance().mobileRegPass(this, false, mobile, pass, captcha, 2, tag);
    }

    @Override
    public void onSuccess(JSONObject object, int requestCode) {
        UIGeter geter = ResponseParser.getInstance().parse(object);

        if (requestCode == 1) {// 验证码发送结果
            handleRegCheck(object);
        } else if (requestCode == 2) {// 请求注册结果
            JSONObject data = object.optJSONObject("data");
            if (geter.isSuccess() && data != null) {
                geter.setStr1(data.optString("reg_pass"));
                geter.setStr2(data.optString("check"));
	            notifyResult(geter, 2);
            } else {
                notifyResult(geter, 1);
            }
        }
    }

    /**
     * Results 3 and 4 keep captcha outcomes apart from results 1 and 2, which the registration
     * reply uses.
     */
    private void handleRegCheck(JSONObject object) {
        UIGeter geter = ResponseParser.getInstance().parse(object);
        if (geter.isSuccess()) {
	        notifyResult(geter, 3);
        } else {
	        notifyResult(geter, 4);
        }
    }

    @Override
    public void onError(VolleyError error, int requestCode) {
        if (requestCode == 1 || requestCode == 2) {
            // A network failure on either request reaches the callback as error 1, so the callback
            // cannot tell which step failed.
            notifyError(getErrorMessage(error), 1);
        }
    }
}
