/*
 * Drives the identity-photo application screen: it looks up the user's bind info, loads any
 * earlier application and submits a new one, reporting each outcome to the LogicCallback through
 * notifyResult. Each call carries a private request code, and onSuccess and onError switch on it
 * to pick the handler and the result code. A loaded application is decoded into
 * IdentityPhotoEntity and attached to the UIGeter as its return object. The load reports the
 * LOAD_CERTIFICATE_* result codes, which have the same names and values as in CertificateLogic.
 */
package com.zaltatro.moe.me.logic;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.login.api2.LoginApi;
import com.zaltatro.moe.me.entity.BindInfoEntity;
import com.zaltatro.moe.me.entity.IdentityPhotoEntity;
import com.zaltatro.moe.me.request.UserApi;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class IdentityPhotoLogic extends BaseLogic implements ResponseCallback {
    public IdentityPhotoLogic(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public void sendCode(String kgUserId) {
        // Requests the bind info for kgUserId. handleBindInfo turns the reply into
        // CHECK_BIND_MOBILE_SUCCESS or CHECK_BIND_MOBILE_FAILED.
        LoginApi.getInstance().getBindInfo(kgUserId, REQ_BIND_PHONE_NUM, tag, this);
    }

    public void loadIdentityInfo() {
        // Sends an empty parameter map, so no fields go with the load. The reply reaches
        // handleIdentityInfo.
        UserApi.getInstance().getCameristApply(new LinkedHashMap<String, String>(), REQ_IDENTITY_INFO, tag, this);
    }

    public void submitIdentity(LinkedHashMap<String, String> params) {
        // Reports SUBMIT_SUCCESS or SUBMIT_FAILED from the parsed success flag alone; no data is
        // read from the reply.
        UserApi.getInstance().submitCameristApply(params, REQ_IDENTITY_SUBMIT, tag, this);
    }

    @Override
    public void onSuccess(JSONObject response, int type) {
        switch (type) {
            case REQ_IDENTITY_SUBMIT:
                UIGeter geter = ResponseParser.getInstance().parse(response);
                if (geter.isSuccess()) {
                    notifyResult(geter, SUBMIT_SUCCESS);
                } else {
                    notifyResult(geter, SUBMIT_FAILED);
                }
                break;
            case REQ_BIND_PHONE_NUM:
                handleBindInfo(response);
                break;
            case REQ_IDENTITY_INFO:
                handleIdentityInfo(response);
                break;
        }
    }

    private void handleBindInfo(JSONObject response) {
        UIGeter geter = ResponseParser.getInstance().parse(response);
        if(geter.isSuccess()) {
            String json = response.optString("data");
            // A successful reply whose data has three characters or fewer, for example "[]", still
            // ends as CHECK_BIND_MOBILE_FAILED.
            if(!TextUtils.isEmpty(json) && json.length() > 3) {
                BindInfoEntity entity = GsonUtils.getGson().fromJson(json, BindInfoEntity.class);
                geter.setReturnObject(entity);
                notifyResult(geter, CHECK_BIND_MOBILE_SUCCESS);
            } else {
                notifyResult(geter, CHECK_BIND_MOBILE_FAILED);
            }
        } else {
            notifyResult(geter, CHECK_BIND_MOBILE_FAILED);
        }
    }

    private void handleIdentityInfo(JSONObject response) {
        UIGeter geter = ResponseParser.getInstance().parse(response);
        if (geter.isSuccess()) {
            String json = response.optString("data", "");
            // Only a non-empty data string is decoded into IdentityPhotoEntity. A missing key
            // falls back to the "" default.
            if(!TextUtils.isEmpty(json)) {
                IdentityPhotoEntity entity = GsonUtils.getGson()
                        .fromJson(json, IdentityPhotoEntity.class);
                geter.setReturnObject(entity);
                notifyResult(geter, LOAD_CERTIFICATE_SUCCESS);
            } else {
                // No data yet: the screen shows an empty, editable form, as for "data": null.
                notifyResult(geter, LOAD_CERTIFICATE_SUCCESS);
            }
        } else {
            notifyResult(geter, LOAD_CERTIFICATE_FAILED);
        }
    }

    @Override
    public void onError(VolleyError volleyError, int type) {
        // Unlisted request types are dropped. Each listed one reports its FAILED code with a
        // UIGeter from buildErrorGeter.
        switch (type) {
            case REQ_IDENTITY_SUBMIT:
                UIGeter geter = buildErrorGeter(volleyError);
                notifyResult(geter, SUBMIT_FAILED);
                break;
            case REQ_IDENTITY_INFO:
                geter = buildErrorGeter(volleyError);
                notifyResult(geter, LOAD_CERTIFICATE_FAILED);
                break;
            case REQ_BIND_PHONE_NUM:
                geter = buildErrorGeter(volleyError);
                notifyResult(geter, CHECK_BIND_MOBILE_FAILED);
                break;
        }
    }

    public static final int SUBMIT_SUCCESS = 2;
    public static final int SUBMIT_FAILED = 3;

    /**
     * These request codes only tag outgoing calls. Callers receive the public result codes below.
     */
    private static final int REQ_IDENTITY_SUBMIT = 1;
    private static final int REQ_IDENTITY_INFO = 4;
    private static final int REQ_BIND_PHONE_NUM = 8;
    public static final int LOAD_CERTIFICATE_SUCCESS = 5;
    public static final int LOAD_CERTIFICATE_FAILED = 6;
    public static final int CHECK_BIND_MOBILE_SUCCESS = 9;
    public static final int CHECK_BIND_MOBILE_FAILED = 10;
}
