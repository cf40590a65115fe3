/*
 * Requests one page of liked materials for the given pid, sending pid and page as JSON. It goes
 * through requestAsync rather than the requestBackground that the catalog requests use.
 */
package com.zaltatro.svmontage.material.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONObject;

/**
 * 描述: 我喜欢的
 */

public class MyLikeProtocol extends FxProtocolClient {
    public MyLikeProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.MATERIAL_MY_LIKE;
    }

    public void loadMyLikes(int page, long pid, ResponseHandler handler) {
        setPrependBase(false);
        JSONObject params = new JSONObject();
        // pid and page are boxed primitives and never null, so putOpt always adds them.
        try {
            params.putOpt("pid", pid);
            params.putOpt("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String URL = "http://pre2.material.example/shortvideo/chuanchuan/material/my/like";
        requestAsync(URL, params, handler);
    }
}
