// Stand-in for the SenseTime SenseAR SDK class ResponseDecoder (the SDK is not served by any
// registry): reads a server reply, a JSON object whose "data" text is encrypted with the app key
// (the app secret for authorize replies), and hands it back with "data" in plain text.
package com.sensetime.sensear.net;

import com.sensetime.sensear.info.InfoKeys;
import com.sensetime.sensear.utils.EncryptUtils;

import org.json.JSONObject;

public class ResponseDecoder {

    /** Null for no body, a body that is not JSON or data that does not decrypt. */
    public static JSONObject decode(String body, String appKey) {
        if (body == null || appKey == null) {
            return null;
        }
        try {
            JSONObject reply = new JSONObject(body);
            String data = reply.optString(InfoKeys.DATA, null);
            if (data != null && data.length() > 0) {
                reply.put(InfoKeys.DATA, EncryptUtils.decrypt(data, appKey));
            }
            return reply;
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject decodeAuthResponse(String body, String appSecret) {
        return decode(body, appSecret);
    }
}
