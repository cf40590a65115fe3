/*
 * Loads a page of the most recently uploaded videos, sending the page number as the JSON body
 * through the base class's background request under the LATEST_VIDEO key.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.PagedProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新上传的视频列表
 */
public class LatestVideoProtocol extends FxProtocolClient implements PagedProtocol {

    public LatestVideoProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.LATEST_VIDEO;
    }

    @Override
    public void loadPage(boolean isCache, int p, int ps, final ResponseHandler k) {
        JSONObject json = new JSONObject();

        try {
            // Example: loadPage(true, 3, 20, k) sends the body {"page":3}.
            json.put("page", p);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The address passed below is already absolute, and setPrependBase(false) is set on this
        // instance just before the request.
        setPrependBase(false);
        super.requestBackground("http://api.example/mfx-shortvideo/video/latest", json, k);
    }
}
