/*
 * Sends a paged keyword video search in the background. It passes null as the URL argument, and
 * getConfigKey supplies SV_SEARCH for the request.
 */
package com.zaltatro.fanxing.shortvideo.search.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONObject;

public class SvSearchProtocol extends FxProtocolClient {
    public SvSearchProtocol(Context context) {
        super(context);
    }

    public void search(String keyword, int page, int preVideoId, final ResponseHandler handler) {
        JSONObject params = new JSONObject();
        try {
            params.putOpt("keyword", keyword);
            params.putOpt("page", page);
            // attach is sent only for a positive preVideoId; 0 or a negative value leaves it out.
            // For example, page 2 with preVideoId 0 sends only keyword and page.
            if (preVideoId > 0) {
                params.putOpt("attach", preVideoId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.requestBackground(null, params, handler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.SV_SEARCH;
    }
}
