/*
 * Submits a non-standard real-name authentication: the identity number, photo URLs, real name and
 * ids are packed into one JSON object and sent asynchronously to a relative path.
 */
package com.zaltatro.fanxing.core.protocol.realname;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherAuthenProtocol extends FxProtocolClient {

    public OtherAuthenProtocol(Context context) {
        super(context);
    }

    public void submitOtherAuthen(long kugouId, int authenType, String identityNum, String frontPhotoUrl, String backPhotoUrl, String handPhotoUrl, String personalInfoPhotoUrl, String realName, long opusId, ResponseHandler handler) {
        // With org.json, putting a null String value removes the key, so any null argument is left
        // out of the request body rather than sent as null.
        JSONObject params = new JSONObject();
        try {
            params.put("kugouId", kugouId);
            params.put("authenType", authenType);
            params.put("identityNum", identityNum);
            params.put("frontPhotoUrl", frontPhotoUrl);
            params.put("backPhotoUrl", backPhotoUrl);
            params.put("handPhotoUrl", handPhotoUrl);
            params.put("personalInfoPhotoUrl", personalInfoPhotoUrl);
            params.put("realName", realName);
            params.put("opusId", opusId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.requestAsync("/mps/mobileLive/realNameAuthen/otherAuthen", params, handler);
    }


}
