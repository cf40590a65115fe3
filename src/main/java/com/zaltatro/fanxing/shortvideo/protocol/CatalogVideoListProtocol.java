/*
 * Loads one page of videos for the category fixed at construction. It sends the page number, page
 * size and category id in a JSON body through the base class's background request.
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
 * 分类的视频列表
 *
 */
public class CatalogVideoListProtocol extends FxProtocolClient implements PagedProtocol {
    /**
     * Set once in the constructor and sent as cid with every page request from this instance.
     */
    private int categoryId;

    public CatalogVideoListProtocol(Context context, int categoryId) {
        super(context);
        this.categoryId = categoryId;
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.CATALOG_VIDEO_LIST;
    }

    @Override
    public void loadPage(boolean isCache, int p, int ps, final ResponseHandler k) {
        JSONObject json = new JSONObject();
        try {
            // Example: on an instance built with category 7, loadPage(false, 2, 20, k) sends page
            // 2, size 20, cid 7.
            json.put("page", p);
            json.put("size", ps);
            json.put("cid", categoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        super.requestBackground("http://api.example/mfx-shortvideo/video/catalog/list", json, k);
    }
}
