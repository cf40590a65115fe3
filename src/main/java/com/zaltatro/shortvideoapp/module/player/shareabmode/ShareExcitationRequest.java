/*
 * Asks the luck-draw endpoint for one share-excitation draw and passes the caller's handler
 * straight through, so parsing, success and error handling all belong to that handler.
 */
package com.zaltatro.shortvideoapp.module.player.shareabmode;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareExcitationRequest extends FxProtocolClient {
    public ShareExcitationRequest(Context context) {
        super(context);
        this.setPrependBase(false);
    }

    /**
     * The body always holds the single field module set to share_excitation. A JSONException is
     * only printed, and the request still goes out.
     */
    public void requestExcitation(ResponseHandler handler) {
        JSONObject jsonObject;
        jsonObject = new JSONObject();
        try {
            jsonObject.putOpt("module", "share_excitation");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        super.request("http://api.example/mfx-shortvideo/luckdraw/do",
                jsonObject, handler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.LUCK_DRAW_DO;
    }
}
