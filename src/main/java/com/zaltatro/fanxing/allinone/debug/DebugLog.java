/*
 * Sets level to 2 in debug builds and 100 otherwise, but log ignores both and writes nothing.
 */
package com.zaltatro.fanxing.allinone.debug;

import com.zaltatro.shortvideo.common.utils.LogUtil;

public class DebugLog {

    private static int max = 100;

    private static int level = LogUtil.DEBUG ? 2 : 100;

    // 空实现，不输出日志
    public static void log(String tag, String content) {
    }
}
