/*
 * Maps the request tags domain1 to domain3 to host strings for ApiClient's interceptor. refresh
 * rebuilds the map from ApmConfig, so it needs the config to be set, and here all three point at
 * the base URL. getDomain returns null for any other name.
 */
package com.zaltatro.apmlib.common;

import java.util.HashMap;

public class DomainRegistry {
    private static HashMap<String, String> domains = new HashMap<>();

    public static String getDomain(String name) {
        return domains.get(name);
    }

    public static void refresh() {
        domains.clear();
        domains.put("domain1", ApmConfig.getInstance().getBaseUrl());
        domains.put("domain2", ApmConfig.getInstance().getBaseUrl());
        domains.put("domain3", ApmConfig.getInstance().getBaseUrl());
    }

}
