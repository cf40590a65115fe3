/*
 * Mutable public static fields with fixed starting values. Any code can read or write them, and
 * nothing here synchronizes access.
 */
package com.zaltatro.fanxing.shortvideo.utils;

public class GlobalState {
    public static int mode = 1;
    public static boolean enabled = false;
    public static int currentState = 0;
    public static long timestamp = 0;
    public static int count = 0;
    public static String tag = "";
}
