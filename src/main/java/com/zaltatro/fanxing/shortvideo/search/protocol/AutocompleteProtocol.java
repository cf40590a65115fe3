/*
 * Requests autocomplete suggestions for a keyword as a background request through
 * FxProtocolClient. It uses a full absolute URL, with base prepending turned off both in the
 * constructor and again before each request.
 */
package com.zaltatro.fanxing.shortvideo.search.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONObject;

public class AutocompleteProtocol extends FxProtocolClient {

    public AutocompleteProtocol(Context context) {
        super(context);
        setPrependBase(false);
    }

    public void loadCache(String keyword, final ResponseHandler handler) {
        JSONObject params = new JSONObject();
        try {
            // putOpt skips null values, so a null keyword sends the request without a keyword
            // parameter.
            params.putOpt("keyword", keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        super.requestBackground("http://api.example/mfx-shortvideo/kadian/autocomplete", params, handler);
    }
}
