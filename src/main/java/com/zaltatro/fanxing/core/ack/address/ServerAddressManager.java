package com.zaltatro.fanxing.core.ack.address;

import com.zaltatro.fanxing.core.ack.AckManager;
import com.zaltatro.fanxing.core.ack.entity.HostEntry;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Gives the addresses to try for a service URL: the URL itself on each dynamic host from the ack
 * data, in the order the data gives them. Without dynamic hosts there are none, and callers use
 * their default URL.
 */
public class ServerAddressManager implements AckManager.HostListener {

    private static final ServerAddressManager INSTANCE = new ServerAddressManager();

    private volatile List<HostEntry> hosts = new ArrayList<>();

    private ServerAddressManager() {
        AckManager.getInstance().addListener(this);
    }

    public static ServerAddressManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void onHostsUpdated(List<HostEntry> entries) {
        if (entries != null && !entries.isEmpty()) {
            hosts = new ArrayList<>(entries);
        }
    }

    public List<ServerAddress> getAddresses(String url) {
        List<ServerAddress> list = new ArrayList<>();
        try {
            URI uri = URI.create(url);
            for (HostEntry host : hosts) {
                URI moved = new URI(uri.getScheme(), null, host.host, host.port > 0 ? host.port : -1,
                        null, null, null);
                String rest = (uri.getRawPath() != null ? uri.getRawPath() : "")
                        + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
                list.add(new ServerAddress(moved.toString() + rest));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
