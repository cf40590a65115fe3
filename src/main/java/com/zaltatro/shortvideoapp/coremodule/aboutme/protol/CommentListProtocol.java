/*
 * Requests a page of comment messages for a given id and unwraps the response before the caller
 * sees it. The inner handler parses the body as JSON and passes the "all" string of the data
 * object to the caller on success. Empty bodies, non-success statuses and parse errors become
 * onFail calls with distinct codes. Network errors and transport failures pass through unchanged,
 * and getConfigKey returns null for this client.
 */
package com.zaltatro.shortvideoapp.coremodule.aboutme.protol;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentListProtocol extends FxProtocolClient {
    public CommentListProtocol(Context context) {
        super(context);
    }

    public void requestCommentList(int page, int size, long kugouId, final ResponseHandler listHandler) {
        setPrependBase(false);
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("page", page);
            requestJson.put("size", size);
            requestJson.put("kugouId", kugouId);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        super.requestAsync("http://api.example/mfx-shortvideo/msg/comment/list", requestJson, new ResponseHandler() {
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

                    // Counts as success when status is 1 or err_code is 60023, so a body with
                    // status 0 and err_code 60023 still reaches onSuccess.
                    if (status == 1 || errCode == 60023) {
                        // getJSONObject and getString throw when data or all is missing, which
                        // sends control to the catch block with code 200001.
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
        return null;
    }
}
