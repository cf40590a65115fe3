/*
 * Requests one page of a catalog's details, sending catalogId and page as JSON parameters through
 * the base client's requestBackground, as the audio catalog request does.
 */
package com.zaltatro.svmontage.material.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONObject;

/**
 * 描述: 获取某分类目录详细信息
 */

public class CatalogDetailProtocol extends FxProtocolClient {
    public CatalogDetailProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.MATERIAL_CATALOG_DETAIL;
    }

    public void loadCatalogDetail(int page, int catalogId, ResponseHandler handler) {
        setPrependBase(false);
        JSONObject params = new JSONObject();
        // Both values are boxed primitives and never null, so putOpt always adds them.
        try {
            params.putOpt("catalogId", catalogId);
            params.putOpt("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String URL = "http://pre2.material.example/shortvideo/chuanchuan/material/catalog/detail";
        requestBackground(URL, params, handler);
    }
}
