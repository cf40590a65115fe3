/*
 * Gathers the level constants, a replaceable log delegate and private native hooks for a log agent
 * whose setup, identity reporting and per-level logging are done in native code. The Java class
 * itself carries no logging logic.
 */
package com.zaltatro.fanxing.allinone.base.log.agent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Log agent
 */
public class FALogAgent {
    /**
     * SOURCE retention means the compiler discards the annotation. The constants rank levels from
     * verbose at 0 up to fatal at 5, with max at 100 above all of them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Level {
        int verbose = 0;
        int debug = 1;
        int info = 2;
        int warn = 3;
        int error = 4;
        int fatal = 5;
        int max = 100;
    }

    /**
     * Volatile so that a delegate swapped on one thread is seen by the others. The default is an
     * empty subclass.
     */
    public static volatile LogDelegate delegate = new LogDelegate() {
    };

    private static volatile boolean initialized;

    private native static void native_init(int appId, String appName, String savePath);

    private native static void native_setAppInfo(Object appInfo);

    private native static void native_debugMode(int level);

    private native static void native_reportAuto(long kugouId);

    private native static void native_setKugouId(long kugouId);

    private native static void native_setRoomId(long roomId);

    private native static void native_reportLv(int lv);

    private native static void native_logV(String tag, String content);

    private native static void native_logD(String tag, String content);

    private native static void native_logI(String tag, String content);

    private native static void native_logW(String tag, String content);

    private native static void native_logE(String tag, String content);

    private native static void native_logF(String tag, String content);

    public static abstract class LogDelegate {
    }
}
