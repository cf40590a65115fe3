/*
 * Holds one dynamic host and its port, read from or written as a small JSON object.
 */
package com.zaltatro.fanxing.core.ack.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dynamic host from the ack data, read from {"host":..., "port":...}.
 */
public class HostEntry {
    public String host;
    public int port;

    /**
     * Text that is null or not a JSON object leaves host null, which callers check in order to
     * skip the entry; a missing host reads as an empty string and a missing port as 0.
     */
    public HostEntry(String json) {
        try {
            JSONObject object = new JSONObject(json);
            host = object.optString("host");
            port = object.optInt("port");
        } catch (JSONException | NullPointerException e) {
            host = null;
        }
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("host", host);
            object.put("port", port);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
