/*
 * Requests one page of the new category index, sending page number and size as a JSON body. The
 * response goes through a CachedResponseHandler keyed by page number. getConfigKey supplies the
 * base client with the protocol's config key.
 */
package com.zaltatro.fanxing.modul.mainframe.newhomepage;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient.ResponseHandler;
import com.zaltatro.fanxing.core.protocol.PagedProtocol;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;
import com.zaltatro.fanxing.core.protocol.cache.CachedResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直拍首页（新版）
 */
public class CategoryPageProtocol extends FxProtocolClient implements PagedProtocol {

    public CategoryPageProtocol(Context mContext) {
        super(mContext);
    }

    @Override
    public void loadPage(boolean refresh, int pageNo, int pageSize, ResponseHandler handler) {
        // A failing put is only printed, and the request is still sent with whatever fields were
        // set.
        JSONObject params = new JSONObject();
        try {
            params.put("page", pageNo);
            params.put("size", pageSize);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        // The cache key includes the page number, so each page reads and writes its own cached
        // entry.
        super.requestInBackground(false, "http://api.example/shortvideo/v2/index", params, new CachedResponseHandler(handler, "sv_new_category_page_cache_key_" + pageNo, true));
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.SV_NEW_CATEGORY_INDEX;
    }

}
