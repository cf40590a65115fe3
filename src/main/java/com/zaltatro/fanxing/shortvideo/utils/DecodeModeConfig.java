/*
 * Caches one process-wide decode-mode flag that is fetched from the server on demand.
 * fetchDecodeMode sends a DecodeModeRequest, and its success callback writes the flag.
 * isDecodeModeEnabled reads the flag, and setDecodeModeEnabled overwrites it directly.
 */
package com.zaltatro.fanxing.shortvideo.utils;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.shortvideo.common.base.AppContext;

import org.json.JSONException;
import org.json.JSONObject;

public class DecodeModeConfig {
    /**
     * Starts true, so readers get true until a successful response says otherwise.
     */
    private static boolean decodeModeEnabled = true;
    private static boolean configLoaded;

    public static void fetchDecodeMode(){
        // Only a successfully parsed response sets configLoaded. Network errors, failures and JSON
        // errors leave it false, so the next call sends the request again.
        if(configLoaded) return;
        DecodeModeRequest request = new DecodeModeRequest(AppContext.getContext());
        request.requestDecodeMode(new FxProtocolClient.ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // decodeMode 2 gives true. Any other value, or a missing key (optInt yields
                    // 0), gives false.
                    decodeModeEnabled = json.optInt("decodeMode") == 2;
                    configLoaded = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkError() {

            }

            @Override
            public void onFail(Integer code, String error) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    public static boolean isDecodeModeEnabled(){
        return decodeModeEnabled;
    }

    public static void setDecodeModeEnabled(boolean enabled) {
        decodeModeEnabled = enabled;
    }
}
