package com.zaltatro.fanxing.core.ack;

import com.zaltatro.fanxing.core.ack.entity.AckResponse;
import com.zaltatro.fanxing.core.ack.entity.HostEntry;
import com.zaltatro.fanxing.core.ack.entity.NetworkState;
import com.zaltatro.fanxing.core.ack.storage.AckStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ack data held per network: service entries and dynamic hosts, loaded from AckStorage at
 * init and replayed when the app starts or the network changes.
 */
class AckCacheManager {

    /** Service number of the ack server address list, always replayed. */
    private static final int ACK_SERVICE = 10000;

    private static final AckCacheManager INSTANCE = new AckCacheManager();

    private final Map<String, NetworkState> states = new HashMap<>();

    static AckCacheManager getInstance() {
        return INSTANCE;
    }

    synchronized void init() {
        for (NetworkState state : AckStorage.loadAll()) {
            states.put(state.getNetworkName(), state);
        }
    }

    /**
     * Takes over what was cached for the entity's network: hosts, service timestamps and entries.
     */
    synchronized void save(NetworkState entity) {
        NetworkState cached = states.get(entity.getNetworkName());
        if (cached != null && cached != entity) {
            for (HostEntry host : cached.getHosts()) {
                entity.putHost(host.host, host.port);
            }
            for (Map.Entry<Integer, String> entry : cached.getServiceInfos().entrySet()) {
                entity.putServiceInfo(entry.getKey(), entry.getValue());
                entity.putServiceTimestamp(entry.getKey(), cached.getServiceTimestamp(entry.getKey()));
            }
        }
        states.put(entity.getNetworkName(), entity);
    }

    /**
     * Accepts the hosts, and the service entries newer than the cached ones (all of them when
     * the client address changed), into the network's cache and the accept lists.
     */
    synchronized void merge(String network, List<HostEntry> hosts, List<AckResponse> responses, boolean addressChanged,
                            List<HostEntry> acceptedHosts, List<AckResponse> acceptedResponses) {
        NetworkState state = states.get(network);
        if (state == null) {
            state = new NetworkState(network);
            states.put(network, state);
        }
        if (hosts != null) {
            for (HostEntry host : hosts) {
                if (host != null && host.host != null) {
                    state.putHost(host.host, host.port);
                    acceptedHosts.add(host);
                }
            }
        }
        if (responses != null) {
            for (AckResponse response : responses) {
                if (addressChanged || response.timestamp > state.getServiceTimestamp(response.serviceId)) {
                    state.putServiceTimestamp(response.serviceId, response.timestamp);
                    state.putServiceInfo(response.serviceId, response.toString());
                    acceptedResponses.add(response);
                }
            }
        }
        AckStorage.save(state);
    }

    /**
     * The cached service entries of the entity's network; the ack service is always present.
     */
    synchronized Map<Integer, String> getCachedServices(NetworkState entity, boolean entryPoint) {
        NetworkState state = states.get(entity.getNetworkName());
        Map<Integer, String> services = state == null ? new HashMap<Integer, String>() : state.getServiceInfos();
        if (!services.containsKey(ACK_SERVICE)) {
            services.put(ACK_SERVICE, null);
        }
        return services;
    }

    synchronized List<HostEntry> getCachedHosts(NetworkState entity, boolean entryPoint) {
        NetworkState state = states.get(entity.getNetworkName());
        return state == null ? new ArrayList<HostEntry>() : state.getHosts();
    }
}
