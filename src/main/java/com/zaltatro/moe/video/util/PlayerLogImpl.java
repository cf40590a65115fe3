/*
 * Routes the player library's log calls to KGLog. The e, d, i and w methods log under one fixed
 * tag and ignore the caller's tag, while v passes the caller's tag through.
 */
package com.zaltatro.moe.video.util;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.svplayer.log.IPlayerLog;

/**
 * 播放器打印日志工具
 */
public class PlayerLogImpl implements IPlayerLog {

    @Override
    public void e(String tag, String msg) {
        KGLog.e("IPlayerLogImpl",msg);
    }

    @Override
    public void d(String tag, String msg) {
        KGLog.d("IPlayerLogImpl",msg);
    }

    @Override
    public void i(String tag, String msg) {
        KGLog.i("IPlayerLogImpl",msg);
    }

    @Override
    public void w(String tag, String msg) {
        KGLog.w("IPlayerLogImpl",msg);
    }

    @Override
    public void v(String tag, String msg) {
        KGLog.v(tag,msg);
    }

}
