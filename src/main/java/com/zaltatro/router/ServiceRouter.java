package com.zaltatro.router;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the service objects that modules register under a name.
 */
public class ServiceRouter {

    private static final ServiceRouter INSTANCE = new ServiceRouter();

    private final Map<String, Object> services = new ConcurrentHashMap<>();

    public static ServiceRouter getInstance() {
        return INSTANCE;
    }

    /** A later registration under the same name replaces the earlier one. */
    public void register(String name, Object service) {
        if (name != null && service != null) {
            services.put(name, service);
        }
    }

    /** The service registered under the name, or null. */
    public Object get(String name) {
        return name == null ? null : services.get(name);
    }
}
