/*
 * Requests one page of opus entries for the given pid, sending pid and page as JSON through
 * requestAsync, the same flow as MyLikeProtocol.
 */
package com.zaltatro.svmontage.material.request;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;
import com.zaltatro.fanxing.core.protocol.ProtocolKeys;

import org.json.JSONObject;

/**
 * 描述: 我的作品
 */

public class MyOpusProtocol extends FxProtocolClient {
    public MyOpusProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return ProtocolKeys.MATERIAL_MY_OPUS;
    }

    public void loadMyOpus(int page, long pid, ResponseHandler handler) {
        setPrependBase(false);
        JSONObject params = new JSONObject();
        // pid and page are boxed primitives and never null, so putOpt always adds them.
        try {
            params.putOpt("pid", pid);
            params.putOpt("page", page);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String URL = "http://pre2.material.example/shortvideo/chuanchuan/material/my/opus";
        requestAsync(URL, params, handler);
    }
}
