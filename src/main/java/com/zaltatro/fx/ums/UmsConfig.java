package com.zaltatro.fx.ums;

/**
 * Settings of the usage reporting, set through UmsManager.
 */
public class UmsConfig {
    public static String channel = "";
    /** Pause in ms after which the next start counts as a new session. */
    public static long sessionInterval = 30000L;
}
