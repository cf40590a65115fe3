package com.zaltatro.apmlib;

/** Debug switch of the monitoring library, set by ApmConfig.init. */
public class ApmDebug {
    public static boolean debug = false;
}
