/*
 * Parses one service entry of the ack data from its JSON text and keeps that text, so toString can
 * hand it back for caching. Missing fields read as 0. groups stays null when there is no groups
 * array, and group elements that are not objects are skipped.
 */
package com.zaltatro.fanxing.core.ack.entity;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One service entry of the ack data: the service number, its timestamp, how long it holds, and
 * groups of server addresses. An empty or unreadable text leaves groups null.
 */
public class AckResponse {

    public static class Address {
        public String host;
        public int port;
    }

    public static class Group {
        public List<Address> addresses;
    }

    public int serviceId;
    public long timestamp;
    public long expireTime;
    public List<Group> groups;
    /**
     * The exact text passed in, returned by toString even when it could not be parsed.
     */
    private final String json;

    public AckResponse(String json) {
        this.json = json;
        // An empty or null text leaves every field at its default.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            serviceId = object.optInt("serviceId");
            timestamp = object.optLong("timestamp");
            expireTime = object.optLong("expireTime");
            JSONArray groupArray = object.optJSONArray("groups");
            if (groupArray == null) {
                return;
            }
            groups = new ArrayList<>();
            for (int i = 0; i < groupArray.length(); i++) {
                JSONObject groupObject = groupArray.optJSONObject(i);
                if (groupObject == null) {
                    continue;
                }
                Group group = new Group();
                group.addresses = new ArrayList<>();
                JSONArray addressArray = groupObject.optJSONArray("addresses");
                // A group without an addresses array is still added, with an empty list.
                for (int j = 0; addressArray != null && j < addressArray.length(); j++) {
                    JSONObject addressObject = addressArray.optJSONObject(j);
                    if (addressObject != null) {
                        Address address = new Address();
                        address.host = addressObject.optString("host");
                        address.port = addressObject.optInt("port");
                        group.addresses.add(address);
                    }
                }
                groups.add(group);
            }
        } catch (Exception e) {
            // Only the initial parse can fail here, since the opt readers return defaults, so a
            // text that is not a JSON object leaves every field at its default.
            e.printStackTrace();
        }
    }

    /**
     * The text the entry was read from, as it is cached.
     */
    @Override
    public String toString() {
        return json;
    }
}
