package com.zaltatro.svplayer.log;

/**
 * Receives the player module's log lines.
 */
public interface IPlayerLog {

    void e(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void v(String tag, String msg);
}
