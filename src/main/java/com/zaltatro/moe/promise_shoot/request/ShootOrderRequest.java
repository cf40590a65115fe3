/*
 * Sends shoot order actions to the API and turns each reply into a result code for the callback.
 * Each public method passes this object as the response handler, together with an output code: 1
 * for submit, 7 for modify and 4 for the detail lookup. onSuccess and onError switch on that code,
 * so each action reports its own pair of success and failure results. A successful lookup also
 * carries the parsed ShootOrderEntity.
 */
package com.zaltatro.moe.promise_shoot.request;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.base.utils.gson.GsonUtils;
import com.zaltatro.moe.promise_shoot.api.PromiseShootApi;
import com.zaltatro.moe.promise_shoot.entity.ShootOrderEntity;

import org.json.JSONObject;

public class ShootOrderRequest extends BaseLogic implements ResponseCallback {

    public ShootOrderRequest(String tag, BaseLogic.LogicCallback c) {
        super(tag, c);
    }

    /**
     * Output code 1 routes the reply to the submit branch, which reports 2 on success and 3 on
     * failure.
     */
    public void submitOrder(int uid, String name, String phone, String location, String requireStr, String addedStr, int status) {
        PromiseShootApi.getInstance().sendDating(this, uid, name, phone, location, requireStr, addedStr, status, 1, tag);
    }

    /**
     * Output code 7 routes the reply to handleOrderUpdate, which reports 8 or 9.
     */
    public void submitOrderRecord(long oid, String name, String phone, String location, String addedStr) {
        PromiseShootApi.getInstance().modifyDating(this, oid, name, phone, location, addedStr, 7, tag);
    }

    /**
     * Sends output code 4, so the reply is handled by handleOrderDetail and reported as 5 or 6.
     */
    public void cancelOrder(long oid) {
        PromiseShootApi.getInstance().getDating(this, oid, 4, tag);
    }

    @Override
    public void onSuccess(JSONObject json, int output) {
        // A successful reply with any output code other than 1, 4 or 7 is ignored, and no result
        // is sent.
        switch (output) {
            case 1:
                // A reply that arrives successfully can still carry a failed status, so the parsed
                // UIGeter decides between 2 and 3.
                UIGeter uiGeter = ResponseParser.getInstance().parse(json);
                if (uiGeter.isSuccess()) {
                    notifyResult(uiGeter, 2);
                } else {
                    notifyResult(uiGeter, 3);
                }
                break;
            case 4:
                handleOrderDetail(json);
                break;
            case 7:
                handleOrderUpdate(json);
                break;
        }
    }

    private void handleOrderUpdate(JSONObject json) {
        UIGeter uiGeter = ResponseParser.getInstance().parse(json);
        if (uiGeter.isSuccess()) {
            notifyResult(uiGeter, 8);
        } else {
            notifyResult(uiGeter, 9);
        }
    }

    /**
     * The entity is parsed from the data field only when the parsed status is a success; on
     * failure, code 6 carries the UIGeter without an entity.
     */
    private void handleOrderDetail(JSONObject json) {
        UIGeter uiGeter = ResponseParser.getInstance().parse(json);
        if (uiGeter.isSuccess()) {
            ShootOrderEntity orderEntity
                    = GsonUtils.getGson().fromJson(json.optString("data"), ShootOrderEntity.class);
            uiGeter.setReturnObject(orderEntity);
            notifyResult(uiGeter, 5);
        } else {
            notifyResult(uiGeter, 6);
        }
    }

    @Override
    public void onError(VolleyError error, int output) {
        // Submit failures are reported as 3, detail failures as 6 and modify failures as 9.
        if (output == 1) {
            UIGeter uiGeter = buildErrorGeter(error);
            notifyResult(uiGeter, 3);
        } else if (output == 4) {
            notifyResult(buildErrorGeter(error), 6);
        } else if (output == 7) {
            notifyResult(buildErrorGeter(error), 9);
        }
    }

}
