// Stand-in for the loader of the native media libraries.
package com.zaltatro.svplayer;

/**
 * Stand-in: loader of the native media libraries (recorder and decoder), which are not rebuilt
 * here. There is nothing to load, so it reports success and lets the Java side run.
 */
public final class JniUtils {

    private JniUtils() {
    }

    public static boolean loadLibrarys() {
        return true;
    }
}
