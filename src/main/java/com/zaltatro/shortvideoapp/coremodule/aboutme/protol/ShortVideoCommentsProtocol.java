/*
 * Requests a page of comments on a user's short videos and unwraps the response before passing it
 * on. The inner handler parses the body as JSON and hands the "all" string of the data object to
 * the caller's CountListHandler on success. Empty bodies, non-success statuses and parse errors
 * turn into onFail with distinct codes. The request goes through requestBackground under
 * USER_SHORTVIDEO_COMMENTS.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.protol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortVideoCommentsProtocol extends FxProtocolClient {
    public ShortVideoCommentsProtocol(Context context) {
        super(context);
    }

    public void requestComments(int page, int size, long kugouId, final CountListHandler listHandler) {
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("page", page);
            // Appending an empty string sends size as a JSON string, for example "20", while page
            // stays numeric.
            requestJson.put("size", size + "");
            requestJson.put("kugouId", kugouId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setPrependBase(false);
        super.requestBackground("http://api.example/mfx-shortvideo/user/shortvideo/comments", requestJson, new ResponseHandler() {
            @Override
            public void onSuccess(String result) {
                // An empty body, or the literal text "null", becomes code 200002 with a null
                // message.
                if (TextUtils.isEmpty(result) || result.equals("null")) {
                    if (listHandler != null) {
                        listHandler.onFail(200002, null);
                    }
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    int errCode = jsonObject.optInt("err_code");
                    String message = jsonObject.optString("message");
                    String msg = jsonObject.optString("msg");
                    int status = jsonObject.optInt("status");

                    // Counts as success when status is 1 or err_code is 60023, so status 0 with
                    // err_code 60023 still reaches onSuccess.
                    if (status == 1 || errCode == 60023) {
                        // A missing data object or all key throws here, and the catch block
                        // reports code 200001.
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        if (listHandler != null) {
                            listHandler.onSuccess(dataObject.getString("all"));
                        }
                    } else {
                        if (listHandler != null) {
                            // A failure reports err_code together with the "message" field.
                            listHandler.onFail(errCode, message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listHandler != null) {
                        // Parse errors report code 200001 with the exception text.
                        listHandler.onFail(200001, e.getMessage());
                    }
                }
            }

            @Override
            public void onNetworkError() {
                // Each callback checks for a null caller handler before forwarding.
                if (listHandler != null) {
                    listHandler.onNetworkError();
                }
            }

            @Override
            public void onFail(Integer errCode, String responseString) {
                if (listHandler != null) {
                    listHandler.onFail(errCode, responseString);
                }
            }
        });
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.USER_SHORTVIDEO_COMMENTS;
    }
}
