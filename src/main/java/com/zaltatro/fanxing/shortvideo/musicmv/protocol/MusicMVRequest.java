/*
 * Requests one page of hot audio entries, sending the page number and size as a JSON body and
 * passing the response to the caller's handler.
 */
package com.zaltatro.fanxing.shortvideo.musicmv.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.PagedProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicMVRequest extends FxProtocolClient implements PagedProtocol {

    public MusicMVRequest(Context context) {
        super(context);
    }

    @Override
    public void loadPage(boolean autoCancel, int page, int size, ResponseHandler handler) {
        JSONObject params = new JSONObject();
        try {
            params.put("page", page);
            params.put("size", size);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request below passes a complete address, so it is not joined to a base address.
        setPrependBase(false);
        super.requestInBackground(!autoCancel, "http://api.example/mfx-shortvideo/video/audio/hot", params, handler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.musicMvHotAudio;
    }
}
