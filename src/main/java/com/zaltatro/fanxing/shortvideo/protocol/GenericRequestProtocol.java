/*
 * Sends a request to an address the caller chooses. It converts a Map body to JSON with JsonUtils
 * and picks the base class's request path from the method string.
 */
package com.zaltatro.fanxing.shortvideo.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.common.utils.JsonUtils;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import java.util.Map;

import org.json.JSONObject;

/**
 * 通过传参指定地址，请求服务器
 *
 */
public class GenericRequestProtocol extends FxProtocolClient {

    public GenericRequestProtocol(Context context) {
        super(context);
    }

    /**
     * 向指定地址请求
     *
     * @param url
     * @param body
     * @param method "get" 或 "post"
     * @param k
     */
    public void request(String url, Map body, String method, ResponseHandler k) {

        JSONObject json = JsonUtils.toJsonObject(body);

        // Matching is case-sensitive: "get" uses requestBackground and "post" uses requestAsync.
        // Any other value, including null or "GET", sends nothing, and k is never called.
        if ("get".equals(method)) {
            setPrependBase(false);
            super.requestBackground(url, json, k);
        } else if ("post".equals(method)) {
            setPrependBase(false);
            super.requestAsync(url, json, k);
        }
    }
}
