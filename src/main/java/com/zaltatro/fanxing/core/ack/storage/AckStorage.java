/*
 * Stores each network's state as JSON under the state prefix plus the network name, and its client
 * address separately under the address prefix as "ip:port". loadAll reads back every state key and
 * lays the separately saved address over the one held in the JSON.
 */
package com.zaltatro.fanxing.core.ack.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.fanxing.core.ack.entity.NetworkState;
import com.zaltatro.shortvideo.common.base.AppContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the ack state of each network in shared preferences, so it survives a restart.
 */
public class AckStorage {

    private static final String PREFS = "fx_ack_storage";
    private static final String STATE_PREFIX = "state_";
    private static final String ADDRESS_PREFIX = "address_";

    private static SharedPreferences prefs() {
        return AppContext.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Records the client address that the ack server reported on the network.
     */
    public static void saveAddress(String network, int ip, int port) {
        // apply makes the value visible in memory at once and writes it to disk in the background.
        prefs().edit().putString(ADDRESS_PREFIX + network, ip + ":" + port).apply();
    }

    public static void save(NetworkState state) {
        // A state without a network name has no key, so it is not saved.
        if (state == null || state.getNetworkName() == null) {
            return;
        }
        prefs().edit().putString(STATE_PREFIX + state.getNetworkName(), state.toJson()).apply();
    }

    /**
     * Every saved state, with the address saved for its network.
     */
    public static List<NetworkState> loadAll() {
        List<NetworkState> list = new ArrayList<>();
        SharedPreferences prefs = prefs();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            // Address entries and any other keys are skipped here.
            if (!entry.getKey().startsWith(STATE_PREFIX) || !(entry.getValue() instanceof String)) {
                continue;
            }
            NetworkState state = NetworkState.fromJson((String) entry.getValue());
            if (state == null) {
                continue;
            }
            String address = prefs.getString(ADDRESS_PREFIX + state.getNetworkName(), null);
            // The text needs a colon after at least one character; "123:80" gives ip 123 and port
            // 80. A part that is not a number stops the parse there, keeping the JSON's value for
            // it and for any part after it.
            if (address != null && address.indexOf(':') > 0) {
                try {
                    state.setIp(Integer.parseInt(address.substring(0, address.indexOf(':'))));
                    state.setPort(Integer.parseInt(address.substring(address.indexOf(':') + 1)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            list.add(state);
        }
        return list;
    }
}
