/*
 * Holds what is known for one network and turns it into, or back from, a JSON string for storage.
 * Hosts are kept in insertion order and keyed by host name. The service maps are keyed by service
 * number. toJson writes one object per timestamped service under its number as a string key, and
 * fromJson reads that shape back.
 */
package com.zaltatro.fanxing.core.ack.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the ack subsystem holds for one network: the client address the server reported, the
 * dynamic hosts, and per service its timestamp and last cached entry.
 */
public class NetworkState {

    private String networkName;
    private int ip;
    private int port;
    /**
     * Keyed by host name, so each host appears once and putting it again only replaces its port.
     */
    private final Map<String, Integer> hosts = new LinkedHashMap<>();
    private final Map<Integer, Long> serviceTimestamps = new HashMap<>();
    private final Map<Integer, String> serviceInfos = new HashMap<>();

    public NetworkState(String networkName) {
        this.networkName = networkName;
    }

    public String getNetworkName() {
        return networkName;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public int getIp() {
        return ip;
    }

    public void setIp(int ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void putHost(String host, int port) {
        hosts.put(host, port);
    }

    public List<HostEntry> getHosts() {
        // New HostEntry objects are built on each call, so changing them leaves this state alone;
        // the null text yields an empty entry whose fields are then set.
        List<HostEntry> list = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : hosts.entrySet()) {
            HostEntry host = new HostEntry(null);
            host.host = entry.getKey();
            host.port = entry.getValue();
            list.add(host);
        }
        return list;
    }

    public void putServiceTimestamp(int serviceId, long timestamp) {
        serviceTimestamps.put(serviceId, timestamp);
    }

    public long getServiceTimestamp(int serviceId) {
        Long timestamp = serviceTimestamps.get(serviceId);
        // A service never seen reads as 0, so any positive timestamp counts as newer.
        return timestamp == null ? 0 : timestamp;
    }

    public void putServiceInfo(int serviceId, String info) {
        serviceInfos.put(serviceId, info);
    }

    public Map<Integer, String> getServiceInfos() {
        // A copy, so callers may add to it without touching this state.
        return new HashMap<>(serviceInfos);
    }

    public String toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("network", networkName);
            object.put("ip", ip);
            object.put("port", port);
            JSONArray hostArray = new JSONArray();
            for (HostEntry host : getHosts()) {
                hostArray.put(host.toJson());
            }
            object.put("hosts", hostArray);
            JSONObject services = new JSONObject();
            // Only services that have a timestamp are written; an info without one is left out.
            for (Map.Entry<Integer, Long> entry : serviceTimestamps.entrySet()) {
                JSONObject service = new JSONObject();
                service.put("timestamp", entry.getValue());
                // A null info is dropped by JSONObject.put, which removes the key, and fromJson
                // notices its absence through has.
                service.put("info", serviceInfos.get(entry.getKey()));
                services.put(String.valueOf(entry.getKey()), service);
            }
            object.put("services", services);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Reads a state written by toJson; null when the text cannot be read.
     */
    public static NetworkState fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // A missing network name reads as an empty string.
            NetworkState state = new NetworkState(object.optString("network"));
            state.ip = object.optInt("ip");
            state.port = object.optInt("port");
            JSONArray hostArray = object.optJSONArray("hosts");
            for (int i = 0; hostArray != null && i < hostArray.length(); i++) {
                // Each host element is taken as text and parsed by HostEntry; an unreadable one
                // has a null host and is skipped.
                HostEntry host = new HostEntry(hostArray.optString(i));
                if (host.host != null) {
                    state.putHost(host.host, host.port);
                }
            }
            JSONObject services = object.optJSONObject("services");
            if (services != null) {
                Iterator<String> keys = services.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // A service that is not an object, or a key that is not a number, throws, and
                    // the catch then drops the whole state.
                    JSONObject service = services.getJSONObject(key);
                    int id = Integer.parseInt(key);
                    state.putServiceTimestamp(id, service.optLong("timestamp"));
                    if (service.has("info")) {
                        state.putServiceInfo(id, service.optString("info"));
                    }
                }
            }
            return state;
        } catch (Exception e) {
            return null;
        }
    }
}
