/*
 * Maps player error codes 1, 3, 4 and 401 to user-facing text; getMessage returns null for any
 * other code.
 */
package com.zaltatro.moe.video.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频播放错误提示
 */
public abstract class VideoErrorMessages {

    private static Map<Integer, String> messages = new HashMap<>();

    static {
        messages.put(1, "该视频已删除");
        messages.put(3, "无法连接服务器");
        messages.put(4, "无法读取文件流");
        messages.put(401, "网络异常");
    }

    public static String getMessage(int code) {
        return messages.get(code);
    }
}
