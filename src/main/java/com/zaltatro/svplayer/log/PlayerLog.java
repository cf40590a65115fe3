package com.zaltatro.svplayer.log;

/**
 * The player module's log: lines go to the registered logger, and nowhere while none is set.
 */
public final class PlayerLog {

    private static volatile IPlayerLog logger;

    private PlayerLog() {
    }

    /** Replaces the logger registered before. */
    public static void registerLogger(IPlayerLog playerLog) {
        logger = playerLog;
    }

    public static void e(String tag, String msg) {
        IPlayerLog l = logger;
        if (l != null) {
            l.e(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        IPlayerLog l = logger;
        if (l != null) {
            l.d(tag, msg);
        }
    }
}
