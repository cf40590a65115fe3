package com.zaltatro.shortvideo.common.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * Hands out Handler message ids that no other caller in the process holds.
 */
public final class MessageIdUtil {

    private static final Set<Integer> sUsed = new HashSet<>();

    private MessageIdUtil() {
    }

    /** The seed itself when it is free, else the next free number after it. */
    public static synchronized int generateId(int seed) {
        int id = seed;
        while (!sUsed.add(id)) {
            id++;
        }
        return id;
    }
}
