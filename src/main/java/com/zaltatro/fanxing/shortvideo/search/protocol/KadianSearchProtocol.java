/*
 * Runs a paged keyword search in the background. It turns a 1-based page number into a size and
 * offset pair, and exposes the KADIAN_SEARCH config key.
 */
package com.zaltatro.fanxing.shortvideo.search.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONObject;

public class KadianSearchProtocol extends FxProtocolClient {
    /**
     * This fixed page size is sent as the size parameter and also sets how far the offset moves
     * for each page.
     */
    private int pageSize = 20;

    public KadianSearchProtocol(Context context) {
        super(context);
    }

    public void search(String keyword, int page, final ResponseHandler handler) {
        JSONObject params = new JSONObject();
        try {
            params.putOpt("keyword", keyword);
            params.putOpt("size", pageSize);
            // Page 1 gives offset 0, and page 3 gives (3-1)*20 = 40. Page 0 or a negative page
            // would give a value below zero, so it is clamped to 0 and returns the first page
            // again.
            params.putOpt("offset", Math.max(0, (page - 1) * pageSize));
        } catch (Exception e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        super.requestBackground("http://api.example/mfx-shortvideo/kadian/search", params, handler);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.KADIAN_SEARCH;
    }
}
