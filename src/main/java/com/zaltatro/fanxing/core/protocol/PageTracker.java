/*
 * Keeps, in one shared instance, the set of protocol clients registered under each page tag and
 * not yet unregistered. Both register and unregister lock that instance, so the map can be changed
 * from several threads.
 */
package com.zaltatro.fanxing.core.protocol;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * The protocols that each page has in flight, by page tag.
 */
public class PageTracker {

    private static final PageTracker INSTANCE = new PageTracker();

    /**
     * A tag's set is created on its first register and removed once unregister empties it, so a
     * tag never maps to an empty set.
     */
    private final Map<String, Set<FxProtocolClient>> pages = new HashMap<>();

    public static PageTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void register(FxProtocolClient protocol, String pageTag) {
        if (protocol == null || pageTag == null) {
            return;
        }
        Set<FxProtocolClient> set = pages.get(pageTag);
        if (set == null) {
            set = new LinkedHashSet<>();
            pages.put(pageTag, set);
        }
        // The set ignores a client already registered under this tag and keeps the rest in the
        // order they were registered.
        set.add(protocol);
    }

    public synchronized void unregister(FxProtocolClient protocol, String pageTag) {
        Set<FxProtocolClient> set = pages.get(pageTag);
        if (set != null) {
            set.remove(protocol);
            if (set.isEmpty()) {
                pages.remove(pageTag);
            }
        }
    }
}
