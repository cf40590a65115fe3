/*
 * Sends user-profile and certificate requests through the UserApi singleton, tagging each with an
 * action code, and turns the replies into LogicCallback results. onSuccess parses each response
 * into a UIGeter and branches on that code: edit and the two info lookups are handled inline, and
 * the rest go to small handlers that report a success code or a numeric failure code through
 * notifyResult. Only the self-info branch stores the user entity through MoeUserDao. onError
 * reports transport failures for the edit and info actions only; failures of the certificate and
 * delete actions produce no callback from it.
 */
package com.zaltatro.moe.me.logic;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.R;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.me.entity.CnCertificateInfoEntity;
import com.zaltatro.moe.me.request.UserApi;
import com.zaltatro.moe.user.MoeUserDao;
import com.zaltatro.moe.user.MoeUserEntity;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MoeProfileLogic extends BaseLogic implements ResponseCallback {
    /**
     * Each request passes one of these codes, and it comes back as the action argument of
     * onSuccess or onError, where it selects the handler.
     */
    public static final int USER_GET_INFO_ACTION_CODE = 101;
    public static final int USER_POST_EDIT_ACTION_CODE = 102;
    public static final int USER_DELETE_INFO_ACTION_CODE = 103;
    public static final int USER_POST_DELETE_ACTION_CODE = 104;
    public static final int USER_OTHER_GET_INFO_ACTION_CODE = 105;
    public static final int USER_GET_CERTIFICATE_CODE = 106;
    public static final int USER_UPDATE_CERTIFICATE_CODE = 107;
    public static final int USER_REMOVE_CERTIFICATE_CODE = 108;
    /**
     * Each success code is 100000 + (action − 100), so 106 gives 100006. Action 105 has no code of
     * its own and reports USER_GET_INFO_SUCCESS_CODE instead.
     */
    public static final int USER_GET_INFO_SUCCESS_CODE = 100001;
    public static final int USER_POST_EDIT_SUCCESS_CODE = 100002;
    public static final int USER_DELETE_INFO_SUCCESS_CODE = 100003;
    public static final int USER_POST_DELETE_SUCCESS_CODE = 100004;
    public static final int USER_GET_CERTIFICATE_SUCCESS_CODE = 100006;
    public static final int USER_UPDATE_CERTIFICATE_SUCCESS_CODE = 100007;
    public static final int USER_REMOVE_CERTIFICATE_SUCCESS_CODE = 100008;

    /**
     * The reply goes to handleCertificate, which reports 100006 with a parsed entity or 40006.
     */
    public void requestCertificate(String uid) {
        UserApi.getInstance().getCoserInfo(uid,USER_GET_CERTIFICATE_CODE,tag,this);
    }

    /**
     * The reply goes to handleCertificateUpdate, which reports 100007 or 40007.
     */
    public void requestCertificateUpdate(String cid) {
        UserApi.getInstance().blockUser(cid,USER_UPDATE_CERTIFICATE_CODE,tag,this);
    }

    public void requestCertificateRemoval(String cid) {
        UserApi.getInstance().unblockUser(cid,USER_REMOVE_CERTIFICATE_CODE,tag,this);
    }

    /**
     * The reply is handled inline in onSuccess and reports 100002 on success or 40002 otherwise.
     */
    public void requestWithParams(LinkedHashMap<String,String> params,String uid){
        UserApi.getInstance().updateInfo(params,uid,USER_POST_EDIT_ACTION_CODE,tag,this);
    }

    /**
     * Unlike requestOtherUserInfo, a successful reply to this one is also saved through
     * MoeUserDao.
     */
    public void requestUserInfo(String uid) {
        UserApi.getInstance().getSelfInfo(this, uid, USER_GET_INFO_ACTION_CODE, tag);
    }

    public void requestOtherUserInfo(String uid){
        UserApi.getInstance().getUserInfo(this,uid,USER_OTHER_GET_INFO_ACTION_CODE,tag);
    }

    /**
     * The tag given here is the inherited tag field that every request method passes to UserApi.
     */
    public MoeProfileLogic(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    private void handleCertificateRemoval(JSONObject j){
        UIGeter uiGeter = ResponseParser.getInstance().parse(j);
        if (uiGeter.isSuccess())
            notifyResult(uiGeter, USER_REMOVE_CERTIFICATE_SUCCESS_CODE);
        else
            notifyResult(uiGeter, 40008);
    }

    private void handleCertificateUpdate(JSONObject j){
        UIGeter uiGeter = ResponseParser.getInstance().parse(j);
        if (uiGeter.isSuccess())
            notifyResult(uiGeter, USER_UPDATE_CERTIFICATE_SUCCESS_CODE);
        else
            notifyResult(uiGeter, 40007);
    }

    /**
     * On success it reads "data" as text, and a missing field yields "", which fails the check
     * below. The check rejects text of five characters or fewer: for example, "{}" has length 2
     * and ends in 40006. A Gson parse exception is swallowed, so it also falls through to 40006,
     * even though the UIGeter still reports success.
     */
    private void handleCertificate(JSONObject j){
        UIGeter uiGeter = ResponseParser.getInstance().parse(j);
        if (uiGeter.isSuccess()){
            String cert=j.optString("data", "");
            // very short payloads cannot hold a certificate object
            if (!TextUtils.isEmpty(cert)&&cert.length()>5){
                try {
                    CnCertificateInfoEntity entity;
                    entity= GsonUtils.getGson().fromJson(cert,CnCertificateInfoEntity.class);
                    uiGeter.setReturnObject(entity);
                    notifyResult(uiGeter,USER_GET_CERTIFICATE_SUCCESS_CODE);
                    return;
                }catch (Exception ignore){}
            }
        }
        notifyResult(uiGeter,40006);
    }

    private void handleDeleteResult(JSONObject response) {
        UIGeter uiGeter = ResponseParser.getInstance().parse(response);
        if (uiGeter.isSuccess())
            notifyResult(uiGeter, USER_DELETE_INFO_SUCCESS_CODE);
        else
            notifyResult(uiGeter, 40003);
    }

    private void handleUpdateResult(JSONObject response) {
        UIGeter uiGeter = ResponseParser.getInstance().parse(response);
        if (uiGeter.isSuccess())
            notifyResult(uiGeter, USER_POST_DELETE_SUCCESS_CODE);
        else
            notifyResult(uiGeter, 40004);
    }

    @Override
    public void onSuccess(JSONObject response, int action) {
        // Only the three inline cases use this result; the delegated handlers parse the response
        // again themselves.
        UIGeter uiGeter=ResponseParser.getInstance().parse(response);
        switch (action){
            case USER_POST_EDIT_ACTION_CODE:
                if (uiGeter.isSuccess()) {
                    notifyResult(uiGeter, USER_POST_EDIT_SUCCESS_CODE);
                } else {
                    notifyResult(uiGeter, 40002);
                }
                break;
            case USER_GET_INFO_ACTION_CODE:
                try {
                    if (uiGeter.isSuccess()) {
                        // getJSONObject throws if "data" is missing or is not an object, and the
                        // catch below turns that into the server_err message.
                        JSONObject userDetailsJson = response.getJSONObject("data");
                        // An empty data object counts as a failure and reports the server's own
                        // message rather than the fixed one.
                        if (userDetailsJson.length() == 0) {
                            notifyError(uiGeter.getMessage(), 200001);
                            return;
                        }
                        MoeUserEntity moeUserEntity = GsonUtils.getGson().fromJson(userDetailsJson.toString(), MoeUserEntity.class);
                        // The entity is only accepted when it has a non-empty user id; otherwise a
                        // fixed error message is reported with code 200001.
                        if (moeUserEntity==null||TextUtils.isEmpty(moeUserEntity.getUserId())){
                            notifyError("请求失败,请稍后再试!",200001);
                            return;
                        }
                        // The other-user branch omits this save, so fetching someone else's
                        // profile leaves the stored entity untouched.
                        MoeUserDao.saveUserEntity(moeUserEntity);
                        uiGeter.setReturnObject(moeUserEntity);
                        notifyResult(uiGeter, USER_GET_INFO_SUCCESS_CODE);
                    } else {
                        // Server-side failure keeps the parsed UIGeter, with its message, and
                        // reports it under 200001.
                        notifyResult(uiGeter, 200001);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyError(getString(R.string.server_err), 200001);
                }
                break;
            case USER_OTHER_GET_INFO_ACTION_CODE:
                try{
                    if (uiGeter.isSuccess()) {
                        JSONObject userDetailsJson = response.getJSONObject("data");
                        if (userDetailsJson.length() == 0) {
                            notifyError(uiGeter.getMessage(), 200001);
                            return;
                        }
                        MoeUserEntity moeUserEntity = GsonUtils.getGson().fromJson(userDetailsJson.toString(), MoeUserEntity.class);
                        if (moeUserEntity==null||TextUtils.isEmpty(moeUserEntity.getUserId())){
                            notifyError("请求失败,请稍后再试!",200001);
                            return;
                        }
                        // The caller receives the same success code as for a self-info lookup, so
                        // it cannot tell the two replies apart by code alone.
                        uiGeter.setReturnObject(moeUserEntity);
                        notifyResult(uiGeter, USER_GET_INFO_SUCCESS_CODE);
                    } else {
                        notifyResult(uiGeter, 200001);
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    notifyError(getString(R.string.server_err), 200001);
                }
                break;
            case USER_DELETE_INFO_ACTION_CODE:
                handleDeleteResult(response);
                break;
            case USER_POST_DELETE_ACTION_CODE:
                handleUpdateResult(response);
                break;
            case USER_GET_CERTIFICATE_CODE:
                handleCertificate(response);
                break;
            case USER_UPDATE_CERTIFICATE_CODE:
                handleCertificateUpdate(response);
                break;
            case USER_REMOVE_CERTIFICATE_CODE:
                handleCertificateRemoval(response);
                break;
        }
    }

    @Override
    public void onError(VolleyError volleyError, int i) {
        // Only these three actions report network errors; a failure of any other action is dropped
        // here with no callback.
        switch (i){
            case USER_POST_EDIT_ACTION_CODE:
            case USER_GET_INFO_ACTION_CODE:
            case USER_OTHER_GET_INFO_ACTION_CODE:
                handleNetworkError(volleyError);
                break;
        }

    }

    /**
     * SERVER errors use the text from getErrorMessage with code 33000, and NETWORK errors use the
     * other_net_err string with 33001. Any other type falls back to a message with the type name
     * appended, still under 33000.
     */
    protected void handleNetworkError(VolleyError error) {
        switch (error.getType()) {
            case SERVER:
                notifyError(getErrorMessage(error), 33000);
                break;
            case NETWORK:
                notifyError(getString(R.string.other_net_err), 33001);
                break;
            default:
                notifyError("出现了一个错误:类型为:" + error.getType(), 33000);
                break;
        }
    }
}
