/*
 * Requests a web session through ApiClient under request id 1 and reports the outcome through the
 * BaseLogic callback. A successful parse notifies state 2, while a failed parse or a network error
 * notifies state 3.
 */
package com.zaltatro.moe.h5;

import com.android.volley.VolleyError;
import com.jalratia.wsing.api.ResponseCallback;
import com.jalratia.wsing.api.ResponseParser;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.UIGeter;
import com.zaltatro.moe.common.ApiClient;

import org.json.JSONObject;

public class H5PostLogic extends BaseLogic implements ResponseCallback {

    public H5PostLogic(String url, LogicCallback callback) {
        super(url, callback);
    }

    public void sendPost() {
        ApiClient.getInstance().getWebSession(this, 1, tag);
    }

    @Override
    public void onSuccess(JSONObject jsonObject, int i) {
        // Only replies tagged with id 1, the id sendPost uses, are handled.
        if (i == 1) {
            handleResponse(jsonObject);
        }
    }

    private void handleResponse(JSONObject response) {

        UIGeter geter = ResponseParser.getInstance().parse(response);
        if (geter.isSuccess()) {
            // The data object is attached as a JSON string when present; without it the parsed
            // result is still delivered.
            JSONObject json = response.optJSONObject("data");
            if (json != null) {
                geter.setReturnObject(json.toString());
            }
            notifyResult(geter, 2);
        } else {
            notifyResult(geter, 3);
        }
    }

    @Override
    public void onError6(VolleyError volleyError, int i) {
        // Errors are filtered by the same request id as successes.
        if (i == 1) {
            notifyResult(buildErrorGeter(volleyError), 3);
        }
    }

}
