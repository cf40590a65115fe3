package com.zaltatro.fanxing.core.common.utils;

import java.util.UUID;

/**
 * Ids of client sessions.
 */
public class SessionIdUtils {

    /** A new random id, 32 hex digits. */
    public static String generate() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
