/*
 * Requests one page of the second song list, sending only the page number and passing useFlag and
 * the handler to dispatchAsync unchanged.
 */
package com.zaltatro.fanxing.shortvideo.song.protocol;

import android.content.Context;

import com.zaltatro.fanxing.core.protocol.FxConfigKey;
import com.zaltatro.fanxing.core.protocol.FxProtocolClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选歌页第二个列表，按页
 */
public class PagedListProtocol extends FxProtocolClient {

    public PagedListProtocol(Context context) {
        super(context);
    }

    @Override
    protected FxConfigKey getConfigKey() {
        return super.getConfigKey();
    }

    /** useFlag is handed to dispatchAsync as is. */
    public void fetchPagedList(boolean useFlag, int page, ResponseHandler handler) {
        JSONObject json = new JSONObject();
        try {
            // Any int is sent as given, including zero or negative numbers; no range is checked
            // here.
            json.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setPrependBase(false);
        super.dispatchAsync(useFlag, "https://api.example/mfx-shortvideo/audio/list", json, handler);
    }
}
