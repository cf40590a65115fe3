/*
 * Sends a search request that passes a result type, page, page size and keyword straight to the
 * server as a background request to an absolute URL.
 */
package com.zaltatro.fanxing.shortvideo.search.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONObject;

public class MixedSearchProtocol extends FxProtocolClient {
    public MixedSearchProtocol(Context context) {
        super(context);
    }

    public void search(int type, int page, int num, String keyword, final ResponseHandler handler) {
        setPrependBase(false);
        JSONObject params = new JSONObject();
        try {
            // Values go out unchanged: the page is not turned into an offset here, unlike in
            // KadianSearchProtocol. The keyword is sent under the key kw, and putOpt drops it if
            // it is null.
            params.putOpt("type", type);
            params.putOpt("page", page);
            params.putOpt("size", num);
            params.putOpt("kw", keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.requestBackground("http://api.example/mfx-shortvideo/search", params, handler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return null;
    }

}
